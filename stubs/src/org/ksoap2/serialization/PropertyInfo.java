// Stand-in for ksoap2's PropertyInfo: one named value of a SoapObject (a request parameter or a
// parsed child element).
package org.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private Object value;
    private Object type;

    public PropertyInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** Kept for the caller's benefit only; values are written as their text. */
    public void setType(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }
}
