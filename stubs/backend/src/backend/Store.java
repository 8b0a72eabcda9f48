// Stands in for the ride service's database and the drivers' side: accounts, one-time codes, the SMS
// gateway's outbox, vehicles with their drivers (seeded from data/vehicles.txt), named places for addresses
// (data/places.txt) and rides with their state machine 400 -> 600 -> 800 -> 910. All in memory; every method
// that reads or changes state locks the store, so the HTTP threads and the hub may call it at once.
package backend;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
    static final int ACCEPTED = 400, ARRIVED = 600, STARTED = 800, FINISHED = 910, CANCELLED = 950;
    static final long OTP_VALID_MS = 120_000, VERIFIED_VALID_MS = 30 * 60_000;
    static final double ROAD_FACTOR = 1.3, CITY_KMH = 25, NEARBY_KM = 10;
    static final int BASE_PKR = 50, PER_KM_PKR = 10, PER_WAIT_MINUTE_PKR = 2;

    static final class Account {
        int id;
        String name, email, mobile, password = "", googleId = "", facebookId = "", picUrl = "", inviteCode;
        int referredBy, freeRides;
        String gcmToken = "", appVersion = "", imei = "", lastLat = "", lastLon = "";
    }

    static final class Otp { String code, source; long expiresAt; }
    static final class Verified { String source; long until; }
    static final class Sms { final String from, to, body; Sms(String f, String t, String b) { from = f; to = t; body = b; } }

    static final class Vehicle {
        int id, driverId;
        String name, number, driverName, driverNumber, model, colour;
        double lat, lon, seedRating;
        final List<Double> ratings = new ArrayList<>();
        boolean busy;

        String rating() {
            double sum = seedRating;
            for (double r : ratings) sum += r;
            return String.format(Locale.ROOT, "%.1f", sum / (1 + ratings.size()));
        }
    }

    static final class Place { String name; double lat, lon; }

    static final class Job {
        int id, clientId, status = ACCEPTED, step;
        Vehicle vehicle;
        String description, reason = "";
        double pickLat, pickLon, fromLat, fromLon;  // pickup, and where the driver set out from
        Double destLat, destLon;                    // null: no destination given
        long createdAt, arrivedAt, startedAt, finishedAt;
        double km;
        int rideSec, waitSec, startPrice, movingPrice, waitPrice, total;
        Double rating;

        double endLat() { return destLat != null ? destLat : pickLat; }
        double endLon() { return destLon != null ? destLon : pickLon; }
        boolean running() { return status == ACCEPTED || status == ARRIVED || status == STARTED; }
    }

    private final SecureRandom random = new SecureRandom();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Otp> otps = new LinkedHashMap<>();           // by mobile number: the latest code
    final Map<String, Verified> verified = new LinkedHashMap<>();  // by mobile number
    final List<Sms> outbox = new ArrayList<>();
    final List<Vehicle> vehicles = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final List<Job> jobs = new ArrayList<>();

    // ---- loading the data files ----

    static List<String[]> readTable(File f, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] cols = line.split(";", -1);
            if (cols.length != columns) throw new IOException(f + ": expected " + columns + " fields: " + line);
            for (int i = 0; i < cols.length; i++) {
                cols[i] = cols[i].trim();
                if (cols[i].isEmpty() || cols[i].matches(".*[-|~{}].*"))
                    throw new IOException(f + ": empty value or one holding - | ~ { }: " + line);
            }
            rows.add(cols);
        }
        return rows;
    }

    void load(File dataDir) throws IOException {
        for (String[] c : readTable(new File(dataDir, "vehicles.txt"), 11)) {
            Vehicle v = new Vehicle();
            v.id = Integer.parseInt(c[0]);
            v.name = c[1];
            v.number = c[2];
            v.lat = Double.parseDouble(c[3]);
            v.lon = Double.parseDouble(c[4]);
            v.driverId = Integer.parseInt(c[5]);
            v.driverName = c[6];
            v.driverNumber = c[7];
            v.model = c[8];
            v.colour = c[9];
            v.seedRating = Double.parseDouble(c[10]);
            vehicles.add(v);
        }
        for (String[] c : readTable(new File(dataDir, "places.txt"), 3)) {
            Place p = new Place();
            p.name = c[0];
            p.lat = Double.parseDouble(c[1]);
            p.lon = Double.parseDouble(c[2]);
            places.add(p);
        }
    }

    // ---- geometry ----

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double roadKm(double lat1, double lon1, double lat2, double lon2) {
        return km(lat1, lon1, lat2, lon2) * ROAD_FACTOR;
    }

    static int driveSeconds(double roadKm) {
        return (int) Math.round(roadKm / CITY_KMH * 3600);
    }

    /** A coordinate as plain text: at most 6 decimals, never an exponent, always a decimal point ("0.0"). */
    static String coord(double d) {
        String s = BigDecimal.valueOf(Math.round(d * 1e6)).movePointLeft(6).stripTrailingZeros().toPlainString();
        return s.contains(".") ? s : s + ".0";
    }

    static Double parseCoord(String s, double limit) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) && Math.abs(d) <= limit ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    String address(double lat, double lon) {
        Place best = null;
        double bestKm = 3;  // a place counts as "near" within 3 km
        for (Place p : places) {
            double d = km(lat, lon, p.lat, p.lon);
            if (d < bestKm) { best = p; bestKm = d; }
        }
        return best != null ? "Near " + best.name : coord(lat) + ", " + coord(lon);
    }

    // ---- accounts and codes ----

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    synchronized Account byMobile(String mobile) {
        for (Account a : accounts) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    synchronized Account byId(String id) {
        for (Account a : accounts) if (String.valueOf(a.id).equals(id.trim())) return a;
        return null;
    }

    synchronized Account byGoogle(String id) {
        if (id.isEmpty()) return null;
        for (Account a : accounts) if (a.googleId.equals(id)) return a;
        return null;
    }

    synchronized Account byFacebook(String id) {
        if (id.isEmpty()) return null;
        for (Account a : accounts) if (a.facebookId.equals(id)) return a;
        return null;
    }

    synchronized Account byInviteCode(String code) {
        for (Account a : accounts) if (a.inviteCode.equalsIgnoreCase(code.trim())) return a;
        return null;
    }

    /** Letters of the name (up to 4, A-Z) followed by random digits: unique, no separators. */
    synchronized String newInviteCode(String name) {
        String letters = name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        if (letters.length() < 3) letters = letters + "RIDE";
        letters = letters.substring(0, Math.min(4, letters.length()));
        while (true) {
            String code = letters + randomDigits(4);
            if (byInviteCode(code) == null) return code;
        }
    }

    synchronized Account newAccount(String name, String email, String mobile) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.name = name;
        a.email = email;
        a.mobile = mobile;
        a.inviteCode = newInviteCode(name);
        accounts.add(a);
        return a;
    }

    synchronized Job runningJob(int clientId) {
        for (Job j : jobs) if (j.clientId == clientId && j.running()) return j;
        return null;
    }

    synchronized Job job(String id) {
        for (Job j : jobs) if (String.valueOf(j.id).equals(id.trim())) return j;
        return null;
    }

    // ---- rides and the drivers' side ----

    synchronized Vehicle nearestFree(double lat, double lon) {
        Vehicle best = null;
        for (Vehicle v : vehicles)
            if (!v.busy && (best == null || km(lat, lon, v.lat, v.lon) < km(lat, lon, best.lat, best.lon))) best = v;
        return best;
    }

    synchronized List<Vehicle> freeNear(double lat, double lon, double radiusKm) {
        List<Vehicle> list = new ArrayList<>();
        for (Vehicle v : vehicles) if (!v.busy && km(lat, lon, v.lat, v.lon) <= radiusKm) list.add(v);
        return list;
    }

    synchronized Job newJob(Account client, Vehicle v, String description, double lat, double lon, Double dLat, Double dLon) {
        Job j = new Job();
        j.id = jobs.size() + 1;
        j.clientId = client.id;
        j.vehicle = v;
        j.description = description;
        j.pickLat = lat;
        j.pickLon = lon;
        j.destLat = dLat;
        j.destLon = dLon;
        j.fromLat = v.lat;
        j.fromLon = v.lon;
        j.createdAt = now();
        v.busy = true;
        jobs.add(j);
        return j;
    }

    /**
     * The drivers' side: every status request moves the ride one step. Step 1: the driver is half-way to the
     * pickup (400); 2: at the pickup (600); 3: half-way to the destination, or still at the pickup when none was
     * given (800); 4: at the end point, ride finished (910), its time, distance and fare fixed, vehicle freed.
     */
    synchronized void advance(Job j) {
        if (!j.running()) return;
        long now = now();
        Vehicle v = j.vehicle;
        j.step++;
        switch (j.step) {
            case 1:
                v.lat = (j.fromLat + j.pickLat) / 2;
                v.lon = (j.fromLon + j.pickLon) / 2;
                break;
            case 2:
                j.status = ARRIVED;
                j.arrivedAt = now;
                v.lat = j.pickLat;
                v.lon = j.pickLon;
                break;
            case 3:
                j.status = STARTED;
                j.startedAt = now;
                v.lat = (j.pickLat + j.endLat()) / 2;
                v.lon = (j.pickLon + j.endLon()) / 2;
                break;
            default:
                finish(j, now);
        }
    }

    private void finish(Job j, long now) {
        j.status = FINISHED;
        j.finishedAt = now;
        j.vehicle.lat = j.endLat();
        j.vehicle.lon = j.endLon();
        j.vehicle.busy = false;
        j.km = Math.round(roadKm(j.pickLat, j.pickLon, j.endLat(), j.endLon()) * 10) / 10.0;
        j.rideSec = driveSeconds(j.km);
        j.waitSec = (int) Math.max(0, (j.startedAt - j.arrivedAt) / 1000);
        j.startPrice = BASE_PKR;
        j.movingPrice = (int) Math.round(j.km * PER_KM_PKR);
        j.waitPrice = j.waitSec / 60 * PER_WAIT_MINUTE_PKR;
        j.total = j.startPrice + j.movingPrice + j.waitPrice;
    }

    synchronized void cancel(Job j, String reason) {
        j.status = CANCELLED;
        j.reason = reason;
        j.finishedAt = now();
        j.vehicle.busy = false;
    }

    /** Wall-clock time from java.time, which a test framework that rewrites System.currentTimeMillis() leaves alone. */
    static long now() {
        return Clock.systemUTC().millis();
    }

    static String when(long ms) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date(ms));
    }
}
