// Stand-in for ksoap2's SoapObject: an element with named, ordered properties. As a request it is
// the operation element (one property a parameter); in a reply it is an element that has child
// elements (or none at all), each child a property: a SoapObject or a SoapPrimitive.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.setName(name);
        p.setValue(value);
        return addProperty(p);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** The value of the property at index; throws IndexOutOfBoundsException past the end. */
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /** The value of the first property so named; throws RuntimeException if there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo p : properties) {
            if (p.getName() != null && p.getName().equals(name)) {
                return p.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /** name{child=value; child=value; }; an empty element reads name{}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.getName()).append('=').append(p.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}
