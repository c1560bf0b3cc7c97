// Stand-in for the company's PC attendance software and for the DDNS directory, which can't be
// had here. It speaks the protocol that the app's network classes speak, on 127.0.0.1: the PC
// server on port 22334, the directory on port 30016, and answers from a plain data file (see
// server-data.txt for its records). The PC software's USB licence is refused at every start:
// only a test's own call of plugInUsbKey() lets a login through.
package server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceServer implements Closeable {
    public static final int PC_PORT = 22334;
    public static final int DDNS_PORT = 30016;
    static final String VERSION = "1.0";
    // The wire format's AES key, shared with the app (network/Utils): key and IV alike.
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);

    private String company = "";
    private String defaultPassword = "";
    private String workStart = "090000";
    private final Map<String, String> accounts = new HashMap<>();
    private final Set<String> phones = new HashSet<>();
    private final Map<String, String> members = new LinkedHashMap<>();
    /** {member id, yyyyMMddHHmmss, kind, result}, in time order. */
    private final List<String[]> events = new ArrayList<>();
    private final Map<String, String> customers = new HashMap<>();

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private volatile boolean usbKey = false;
    private final List<ServerSocket> sockets = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    public AttendanceServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 2);
            String[] v = f[1].split("\\s+");
            switch (f[0]) {
                case "company": company = f[1]; break;
                case "default_password": defaultPassword = v[0]; break;
                case "work_start": workStart = v[0]; break;
                case "account": accounts.put(v[0], v[1]); break;
                case "phone": phones.add(v[0]); break;
                case "member": members.put(v[0], f[1].split("\\s+", 2)[1]); break;
                case "event": events.add(v); break;
                case "customer": customers.put(v[0], v[1]); break;
                default: throw new IOException("unknown record: " + line);
            }
        }
        events.sort((a, b) -> a[1].compareTo(b[1]));
    }

    public static void main(String[] args) throws Exception {
        new AttendanceServer(Paths.get(args.length > 0 ? args[0] : "stubs/server-data.txt")).start();
        System.out.println("PC attendance server on 127.0.0.1:" + PC_PORT + ", DDNS on 127.0.0.1:" + DDNS_PORT);
        Thread.currentThread().join();
    }

    /** The PC software's USB licence dongle, plugged in: only a test calls this. */
    public void plugInUsbKey() {
        usbKey = true;
    }

    public AttendanceServer start() throws IOException {
        listen(PC_PORT, true);
        listen(DDNS_PORT, false);
        return this;
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket socket : sockets) {
            socket.close();
        }
        // A port is free again only once the thread that accepted on it has ended.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private void listen(int port, boolean pc) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        sockets.add(server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    byte[] reply = pc ? answerPc(client.getInputStream()) : answerDdns(client.getInputStream());
                    client.getOutputStream().write(reply);
                } catch (Exception e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        threads.add(thread);
    }

    private static byte[] aes(int mode, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return cipher.doFinal(bytes);
    }

    /** "S" + session + 5-digit length + AES(type + HHmmss + "000000" + JSON) + "E", answered alike. */
    private byte[] answerPc(InputStream stream) throws Exception {
        DataInputStream in = new DataInputStream(stream);
        byte[] head = new byte[38];
        in.readFully(head);
        String session = new String(head, 1, 32, StandardCharsets.US_ASCII);
        byte[] body = new byte[Integer.parseInt(new String(head, 33, 5, StandardCharsets.US_ASCII))];
        in.readFully(body);
        String msg = new String(aes(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8);
        JSONObject request = new JSONObject(msg.substring(13)).optJSONObject("request");

        JSONObject response;
        char type = msg.charAt(0);
        if (type == '1') {
            response = login(request);
        } else if (!sessions.contains(session)) {
            response = new JSONObject().put("result_code", "2");
        } else if (type == '3') {
            response = dashboard();
        } else if (type == '4') {
            response = records(request);
        } else if (type == '5') {
            response = days(request);
        } else {
            throw new IOException("unknown request type " + type);
        }
        String payload = msg.substring(0, 13) + new JSONObject().put("response", response);
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, payload.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(("S" + session + String.format("%05d", encrypted.length)).getBytes(StandardCharsets.US_ASCII));
        reply.write(encrypted);
        return reply.toByteArray();
    }

    /** '1' + AES(customer number + "095       "), answered by one byte + AES(the server's IP). */
    private byte[] answerDdns(InputStream in) throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        do {
            int n = in.read(buf);
            if (n < 0) {
                throw new IOException("short DDNS request");
            }
            request.write(buf, 0, n);
        } while (request.size() < 17 || (request.size() - 1) % 16 != 0);
        byte[] bytes = request.toByteArray();
        String text = new String(aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(bytes, 1, bytes.length)), StandardCharsets.UTF_8);
        String ip = customers.getOrDefault(text.substring(0, text.length() - 10), "");
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, ip.getBytes(StandardCharsets.US_ASCII));
        byte[] reply = new byte[1 + encrypted.length];
        reply[0] = '1';
        System.arraycopy(encrypted, 0, reply, 1, encrypted.length);
        return reply;
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject response = new JSONObject().put("version", VERSION);
        String password = request.optString("user_pw");
        if (!phones.contains(request.optString("phone_num"))) {
            return response.put("result_code", "4");
        } else if (!password.equals(accounts.get(request.optString("user_id")))) {
            return response.put("result_code", "1");
        } else if (password.equals(defaultPassword)) {
            return response.put("result_code", "3");
        } else if (members.size() > 100) {
            return response.put("result_code", "5");
        } else if (!usbKey) {
            return response.put("result_code", "6");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.add(session);
        JSONArray detail = new JSONArray();
        for (Map.Entry<String, String> member : members.entrySet()) {
            detail.put(new JSONObject().put("id", member.getKey()).put("name", member.getValue()));
        }
        return response.put("result_code", "0").put("session", session).put("name", company)
                .put("detail_count", String.valueOf(members.size())).put("detail", detail);
    }

    /** The successful events of one kind of a member on a day (yyyyMMdd), in time order. */
    private List<String[]> eventsOf(String id, String day, String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] event : events) {
            if (event[0].equals(id) && event[1].startsWith(day) && event[2].equals(kind) && event[3].equals("1")) {
                found.add(event);
            }
        }
        return found;
    }

    private JSONObject dashboard() throws JSONException {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JSONArray detail = new JSONArray();
        for (Map.Entry<String, String> member : members.entrySet()) {
            List<String[]> in = eventsOf(member.getKey(), today, "1");
            List<String[]> out = eventsOf(member.getKey(), today, "2");
            if (in.isEmpty()) {
                detail.put(new JSONObject().put("type", "2").put("name", member.getValue()));
            } else {
                String time = in.get(0)[1];
                detail.put(new JSONObject().put("type", "1").put("name", member.getValue()).put("event_time", time));
                if (time.substring(8).compareTo(workStart) > 0) {
                    detail.put(new JSONObject().put("type", "3").put("name", member.getValue()).put("event_time", time));
                }
            }
            if (!out.isEmpty()) {
                detail.put(new JSONObject().put("type", "4").put("name", member.getValue())
                        .put("event_time", out.get(out.size() - 1)[1]));
            }
        }
        return new JSONObject().put("result_code", "0").put("user_count", String.valueOf(members.size()))
                .put("detail", detail);
    }

    private static boolean inRange(String time, JSONObject request) {
        String day = time.substring(0, 8);
        return day.compareTo(request.optString("start_time")) >= 0 && day.compareTo(request.optString("end_time")) <= 0;
    }

    /** Type 4: every event in the date range, in time order. */
    private JSONObject records(JSONObject request) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (String[] event : events) {
            if (inRange(event[1], request) && members.containsKey(event[0])) {
                rows.add(new JSONObject().put("datetime", event[1]).put("name", members.get(event[0]))
                        .put("type", event[2]).put("result", event[3]));
            }
        }
        return page(rows, request).put("total_count", String.valueOf(rows.size()));
    }

    /** Type 5: one row per member per day with events in the range, or the given member's only. */
    private JSONObject days(JSONObject request) throws JSONException {
        String id = request.optString("id");
        TreeSet<String> dayList = new TreeSet<>();
        for (String[] event : events) {
            if (inRange(event[1], request)) {
                dayList.add(event[1].substring(0, 8));
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (String day : dayList) {
            for (Map.Entry<String, String> member : members.entrySet()) {
                if (!id.isEmpty() && !id.equals(member.getKey())) {
                    continue;
                }
                boolean any = false;
                for (String[] event : events) {
                    any |= event[0].equals(member.getKey()) && event[1].startsWith(day);
                }
                if (!any) {
                    continue;
                }
                List<String[]> in = eventsOf(member.getKey(), day, "1");
                List<String[]> out = eventsOf(member.getKey(), day, "2");
                String start = in.isEmpty() ? "-" : in.get(0)[1];
                String end = out.isEmpty() ? "-" : out.get(out.size() - 1)[1];
                String work = "00:00";
                if (!in.isEmpty() && !out.isEmpty()) {
                    int minutes = minutesOf(end) - minutesOf(start);
                    work = String.format("%02d:%02d", minutes / 60, minutes % 60);
                }
                rows.add(new JSONObject().put("datetime", day + "000000").put("name", member.getValue())
                        .put("start_time", start).put("end_time", end).put("work_time", work));
            }
        }
        return page(rows, request).put("row_count", String.valueOf(rows.size()));
    }

    private static int minutesOf(String time) {
        return Integer.parseInt(time.substring(8, 10)) * 60 + Integer.parseInt(time.substring(10, 12));
    }

    /** The request's page of rows (row_count a page, pages from 1), with max_page. */
    private static JSONObject page(List<JSONObject> rows, JSONObject request) throws JSONException {
        int size = Integer.parseInt(request.getString("row_count"));
        int page = Integer.parseInt(request.getString("page"));
        JSONArray detail = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, rows.size()); i++) {
            detail.put(rows.get(i));
        }
        return new JSONObject().put("result_code", "0").put("max_page", String.valueOf((rows.size() + size - 1) / size))
                .put("detail", detail);
    }
}
