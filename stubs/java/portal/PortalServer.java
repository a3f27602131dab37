/*
 * Stand-in for the university portal, which can't be had here. A small HTTP server on 127.0.0.1
 * that answers the app's MobileHandler.ashx requests from an in-memory state loaded from
 * stubs/portal-data.json (students, course catalogue, registrations, e-wallet, TMAs with answer
 * keys), and serves the photo and diagram URLs it hands out. Used by the tests and by the start.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PortalServer {
    private static final Path DIR = Paths.get("stubs");
    private static final String[] LETTERS = {"A", "B", "C", "D"};

    private final HttpServer server;
    private final JSONObject state;
    private final Map<String, String> tokens = new HashMap<>();
    private int transactionCount;

    private PortalServer() throws Exception {
        state = new JSONObject(new String(Files.readAllBytes(DIR.resolve("portal-data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Mobile/MobileHandler.ashx", this::handle);
        server.createContext("/photo/", exchange -> sendFile(exchange, "photo.png"));
        server.createContext("/diagram/", exchange -> sendFile(exchange, "diagram.png"));
        server.start();
    }

    /** Starts a stand-in with a fresh copy of the data file's state on a free port. */
    public static PortalServer start() throws Exception {
        return new PortalServer();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address for JSONVariables.EDU_PORTAL_MOBILE. */
    public String url() {
        return base() + "/Mobile/MobileHandler.ashx";
    }

    public void stop() {
        server.stop(0);
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve(name)));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(params);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (reply == null) {
            send(exchange, 400, "text/plain", "unknown request_type".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(Map<String, String> p) throws Exception {
        String type = String.valueOf(p.get("request_type"));
        JSONObject student = find(state.getJSONArray("students"), "matric_no", p.get("matric_no"));
        if (type.equals("verify_login")) return verifyLogin(student, p.get("stu_password"));
        if (type.equals("change_student_password")) return changePassword(student, p);
        boolean signedIn = student != null && p.get("stu_password") != null
                && p.get("stu_password").equals(tokens.get(student.getString("matric_no")));
        JSONObject refused = status("FAILED", "Your session has expired, please sign in again.", "");
        switch (type) {
            case "courses_to_register":
                return signedIn ? courseRegistration(student, false) : wrap(refused);
            case "exams_to_register":
                return signedIn ? courseRegistration(student, true) : wrap(refused);
            case "register_courses":
                return signedIn ? register(student, p.get("selected_courses"), false) : wrap(refused);
            case "register_exams":
                return signedIn ? register(student, p.get("selected_courses"), true) : wrap(refused);
            case "registered_exams":
                return signedIn ? registeredExams(student) : wrap(refused);
            case "student_results":
                return signedIn ? results(student) : wrap(refused);
            case "ewallet_transactions":
                return signedIn ? transactions(student) : wrap(refused);
            case "pending_tma_courses":
                return signedIn ? tmaEntries(student, false) : wrap(refused);
            case "completed_tma_courses":
                return signedIn ? tmaEntries(student, true) : wrap(refused);
            case "add_missing_tma":
                return signedIn ? addTMACourse(student, p.get("course_code")) : wrap(refused);
            case "get_tma_questions":
                return signedIn ? tmaQuestions(student, p.get("tma_id")) : wrap(refused);
            case "submit_tma":
                return signedIn ? submitTMA(student, p.get("tma_id"), p.get("code_hypen_title"), p.get("tma_choices")) : refused;
            case "change_level":
                return signedIn ? changeLevel(student, p.get("new_level")) : refused;
            default:
                return null;
        }
    }

    // ---- replies ----

    private JSONObject verifyLogin(JSONObject student, String secret) throws Exception {
        if (student == null || secret == null) {
            return wrap(status("FAILED", "Invalid matric no or password.", ""));
        }
        String matric = student.getString("matric_no");
        if (secret.equals(student.getString("password"))) {
            tokens.put(matric, UUID.randomUUID().toString().replace("-", ""));
        } else if (!secret.equals(tokens.get(matric))) {
            return wrap(status("FAILED", "Invalid matric no or password.", ""));
        }
        JSONObject reply = wrap(status("SUCCESS", "Welcome " + student.getString("other_names"), tokens.get(matric)));
        for (String key : new String[]{"surname", "other_names", "matric_no", "faculty", "study_center",
                "course_of_study", "level", "mode_of_study", "email", "course_id", "faculty_id", "department_id"}) {
            reply.put(key, student.getString(key));
        }
        reply.put("session", state.getString("session"));
        reply.put("ewallet_balance", "=N=" + money(balance(student)));
        reply.put("photo_url", base() + "/photo/" + matric + ".png");
        JSONArray courses = new JSONArray();
        JSONArray registrations = student.getJSONArray("registrations");
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject r = registrations.getJSONObject(i);
            JSONObject c = catalogue(r.getString("code"));
            courses.put(course(c, r.getString("session"), String.valueOf(c.getInt("fee")), r.getString("date"), r.optString("grade", "")));
        }
        reply.put("courses", courses);
        JSONArray news = new JSONArray();
        JSONArray items = state.getJSONArray("news");
        for (int i = 0; i < items.length(); i++) {
            JSONObject n = items.getJSONObject(i);
            news.put(new JSONObject().put("type_id", "1").put("type", n.getString("type")).put("news_id", n.getInt("id"))
                    .put("news_title", n.getString("title")).put("type_name", n.getString("type"))
                    .put("news_details", n.getString("details")).put("post_date", n.getString("date"))
                    .put("thumb_large", "").put("image_large", "").put("allow_commenting", "0")
                    .put("attachment_name", "").put("attachment_type", "").put("attachment_url", ""));
        }
        reply.put("news", news);
        reply.put("levels", student.getJSONArray("levels"));
        return reply;
    }

    private JSONObject changePassword(JSONObject student, Map<String, String> p) throws Exception {
        if (student == null || !student.getString("password").equals(p.get("stu_password"))) {
            return status("FAILED", "The current password is not correct.", "");
        }
        String newPassword = p.get("new_stu_password");
        if (newPassword == null || newPassword.isEmpty()) return status("FAILED", "A new password is required.", "");
        student.put("password", newPassword);
        tokens.remove(student.getString("matric_no"));
        return status("SUCCESS", "Your password has been changed, please sign in again.", "");
    }

    private JSONObject changeLevel(JSONObject student, String level) throws Exception {
        JSONArray levels = student.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getString(i).equals(level)) {
                student.put("level", level);
                return status("SUCCESS", "Your level is now " + level + ", please sign in again.", "");
            }
        }
        return status("FAILED", level + " is not one of your levels.", "");
    }

    /** Courses (or exams of this session's courses) the student may still register. */
    private JSONObject courseRegistration(JSONObject student, boolean exams) throws Exception {
        String session = state.getString("session");
        JSONObject reply = wrap(status("SUCCESS", "", ""));
        JSONArray courses = new JSONArray();
        int current = 0, sessionUnits = 0;
        JSONArray catalogue = state.getJSONArray("catalogue");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject c = catalogue.getJSONObject(i);
            String code = c.getString("code");
            JSONObject registration = find(student.getJSONArray("registrations"), "code", code);
            boolean thisSession = registration != null && registration.getString("session").equals(session);
            if (thisSession) sessionUnits += c.getInt("unit");
            boolean taken = exams ? examRegistered(student, code, session) : thisSession;
            if (taken) current += c.getInt("unit");
            else if (exams ? thisSession : registration == null) {
                courses.put(course(c, "Available", String.valueOf(c.getInt(exams ? "exam_fee" : "fee")), "", ""));
            }
        }
        int min = state.getInt(exams ? "exam_min_credits" : "min_credits");
        int max = exams ? sessionUnits : state.getInt("max_credits");
        reply.put("max_credits", String.valueOf(max)).put("min_credits", String.valueOf(min))
                .put("current_credits", String.valueOf(current)).put("current_session", session)
                .put("courses", courses)
                .put("reg_info", new JSONArray().put(new JSONObject().put("title", session)
                        .put("min_credits", String.valueOf(min)).put("max_credits", String.valueOf(max))));
        return reply;
    }

    private JSONObject register(JSONObject student, String selected, boolean exams) throws Exception {
        String session = state.getString("session");
        if (selected == null || selected.isEmpty()) return wrap(status("FAILED", "No course was selected.", ""));
        String[] codes = selected.split(",");
        JSONArray open = courseRegistration(student, exams).getJSONArray("courses");
        int fee = 0;
        for (String code : codes) {
            JSONObject c = find(open, "course_code", code);
            if (c == null) {
                return wrap(status("FAILED", code + " cannot be registered: it is unknown or already registered.", ""));
            }
            fee += Integer.parseInt(c.getString("course_material"));
        }
        if (fee > balance(student)) {
            return wrap(status("FAILED", "Your e-wallet balance of =N=" + money(balance(student))
                    + " is less than the total fee of =N=" + money(fee) + ".", ""));
        }
        String today = LocalDate.now().toString();
        for (String code : codes) {
            JSONObject entry = new JSONObject().put("code", code).put("session", session).put("date", today);
            student.getJSONArray(exams ? "exams" : "registrations").put(entry);
        }
        student.getJSONArray("transactions").put(new JSONObject()
                .put("narration", (exams ? "Exam registration " : "Course registration ") + selected)
                .put("amount", fee).put("type", "Debit").put("date", today));
        JSONObject reply = courseRegistration(student, exams);
        reply.put("login_response", status("SUCCESS", codes.length + " registered, =N=" + money(fee) + " paid from your e-wallet.", ""));
        return reply;
    }

    private JSONObject registeredExams(JSONObject student) throws Exception {
        JSONArray courses = new JSONArray();
        JSONArray exams = student.getJSONArray("exams");
        for (int i = 0; i < exams.length(); i++) {
            JSONObject e = exams.getJSONObject(i);
            courses.put(course(catalogue(e.getString("code")), "Registered", e.getString("session") + " Exams", e.getString("date"), ""));
        }
        return wrap(status("SUCCESS", "", "")).put("courses", courses);
    }

    private JSONObject results(JSONObject student) throws Exception {
        JSONArray results = new JSONArray();
        JSONArray registrations = student.getJSONArray("registrations");
        int units = 0, points = 0;
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject r = registrations.getJSONObject(i);
            if (!r.has("grade")) continue;
            JSONObject c = catalogue(r.getString("code"));
            results.put(course(c, r.getString("session"), "?????", r.getString("date"), r.getString("grade")));
            units += c.getInt("unit");
            points += c.getInt("unit") * Math.max(0, 5 - "ABCDEF".indexOf(r.getString("grade")));
        }
        String cgpa = units == 0 ? "0.00" : String.format(Locale.ROOT, "%.2f", (double) points / units);
        return wrap(status("SUCCESS", "", "")).put("cgpa", cgpa).put("results", results);
    }

    private JSONObject transactions(JSONObject student) throws Exception {
        JSONObject reply = wrap(status("SUCCESS", "", ""));
        reply.put("credit", new JSONArray()).put("debit", new JSONArray());
        JSONArray all = student.getJSONArray("transactions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            reply.getJSONArray(t.getString("type").equals("Debit") ? "debit" : "credit").put(new JSONObject()
                    .put("narration", t.getString("narration")).put("amount", money(t.getInt("amount")))
                    .put("type", t.getString("type")).put("transaction_id", "TRX" + (1001 + i))
                    .put("date", t.getString("date")));
        }
        return reply;
    }

    private JSONObject addTMACourse(JSONObject student, String code) throws Exception {
        if (find(student.getJSONArray("registrations"), "code", code) == null) {
            return wrap(status("FAILED", code + " is not one of your registered courses.", ""));
        }
        JSONArray tmaCourses = student.getJSONArray("tma_courses");
        if (!contains(tmaCourses, code)) tmaCourses.put(code);
        JSONArray courses = new JSONArray();
        for (int i = 0; i < tmaCourses.length(); i++) {
            JSONObject c = catalogue(tmaCourses.getString(i));
            courses.put(new JSONObject().put("course_code", c.getString("code")).put("course_title", c.getString("title")));
        }
        return wrap(status("SUCCESS", "Course added.", "")).put("courses", courses);
    }

    /** The TMAs of the student's TMA courses, pending or completed with their scores. */
    private JSONObject tmaEntries(JSONObject student, boolean completed) throws Exception {
        JSONArray courses = new JSONArray();
        JSONObject scores = student.optJSONObject("tma_scores");
        JSONArray tmas = state.getJSONArray("tmas");
        for (int i = 0; i < tmas.length(); i++) {
            JSONObject tma = tmas.getJSONObject(i);
            if (!contains(student.getJSONArray("tma_courses"), tma.getString("course_code"))) continue;
            boolean done = scores != null && scores.has(tma.getString("id"));
            if (done != completed) continue;
            JSONObject c = catalogue(tma.getString("course_code"));
            courses.put(new JSONObject().put("course_code", c.getString("code")).put("course_title", c.getString("title"))
                    .put("course_type", tma.getString("id")).put("course_id", String.valueOf(i + 1))
                    .put("course_material", done ? scores.getString(tma.getString("id")) : "null")
                    .put("course_status", done ? "Completed" : "Pending"));
        }
        return wrap(status("SUCCESS", "", "")).put("courses", courses);
    }

    private JSONObject tmaQuestions(JSONObject student, String id) throws Exception {
        JSONObject tma = tma(student, id);
        if (tma == null) return wrap(status("FAILED", "No TMA " + id + " is open for you.", ""));
        JSONArray questions = new JSONArray();
        JSONArray all = tma.getJSONArray("questions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject q = all.getJSONObject(i);
            JSONArray options = q.getJSONArray("options");
            questions.put(new JSONObject().put("course_code", tma.getString("course_code")).put("question", q.getString("question"))
                    .put("diagram_url", q.optBoolean("diagram") ? base() + "/diagram/" + id + "/" + (i + 1) + ".png" : "null")
                    .put("option_a", options.getString(0)).put("option_b", options.getString(1))
                    .put("option_c", options.getString(2)).put("option_d", options.getString(3))
                    .put("question_no", String.valueOf(i + 1)));
        }
        return wrap(status("SUCCESS", "", "")).put("questions", questions);
    }

    private JSONObject submitTMA(JSONObject student, String id, String codeAndTitle, String choices) throws Exception {
        JSONObject tma = tma(student, id);
        if (tma == null) return status("FAILED", "No TMA " + id + " is open for you.", "");
        JSONObject course = catalogue(tma.getString("course_code"));
        if (!(course.getString("code") + " - " + course.getString("title")).equals(codeAndTitle)) {
            return status("FAILED", id + " is not a TMA of " + codeAndTitle + ".", "");
        }
        if (student.optJSONObject("tma_scores") != null && student.getJSONObject("tma_scores").has(id)) {
            return status("FAILED", id + " has already been submitted.", "");
        }
        JSONArray questions = tma.getJSONArray("questions");
        String[] answers = choices == null ? new String[0] : choices.split(",");
        if (answers.length != questions.length()) {
            return status("FAILED", "Expected " + questions.length() + " answers, got " + answers.length + ".", "");
        }
        int correct = 0;
        for (int i = 0; i < answers.length; i++) {
            if (!java.util.Arrays.asList(LETTERS).contains(answers[i])) return status("FAILED", "Answer " + (i + 1) + " is not A to D.", "");
            if (answers[i].equals(questions.getJSONObject(i).getString("answer"))) correct++;
        }
        String score = String.format(Locale.ROOT, "%.2f", correct * 10.0 / answers.length);
        if (!student.has("tma_scores")) student.put("tma_scores", new JSONObject());
        student.getJSONObject("tma_scores").put(id, score);
        return status("SUCCESS", id + " submitted: " + correct + " of " + answers.length + " correct, score " + score + " of 10.", "");
    }

    // ---- helpers ----

    private JSONObject tma(JSONObject student, String id) throws Exception {
        JSONObject tma = find(state.getJSONArray("tmas"), "id", id);
        return tma != null && contains(student.getJSONArray("tma_courses"), tma.getString("course_code")) ? tma : null;
    }

    private boolean examRegistered(JSONObject student, String code, String session) throws Exception {
        JSONArray exams = student.getJSONArray("exams");
        for (int i = 0; i < exams.length(); i++) {
            JSONObject e = exams.getJSONObject(i);
            if (e.getString("code").equals(code) && e.getString("session").equals(session)) return true;
        }
        return false;
    }

    private int balance(JSONObject student) throws Exception {
        int balance = 0;
        JSONArray all = student.getJSONArray("transactions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            balance += t.getString("type").equals("Debit") ? -t.getInt("amount") : t.getInt("amount");
        }
        return balance;
    }

    private JSONObject catalogue(String code) throws Exception {
        return find(state.getJSONArray("catalogue"), "code", code);
    }

    /** A course in the keys the app's Course model reads. */
    private static JSONObject course(JSONObject c, String status, String material, String date, String grade) throws Exception {
        return new JSONObject().put("course_id", String.valueOf(c.getString("code").hashCode() & 0xffff))
                .put("course_code", c.getString("code")).put("course_title", c.getString("title"))
                .put("course_unit", String.valueOf(c.getInt("unit"))).put("course_type", c.getString("type"))
                .put("is_compulsory", String.valueOf(c.getInt("compulsory"))).put("adds_unit", "1")
                .put("course_status", status).put("course_material", material).put("reg_date", date)
                .put("grade_letter", grade);
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equalsIgnoreCase(array.getJSONObject(i).optString(key))) return array.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject status(String status, String message, String token) throws Exception {
        return new JSONObject().put("respone_status", status).put("response_message", message)
                .put("action_type", "").put("action_value", "").put("token", token);
    }

    private static JSONObject wrap(JSONObject loginResponse) throws Exception {
        return new JSONObject().put("login_response", loginResponse);
    }

    private static String money(int amount) {
        return new DecimalFormat("#,##0.00").format(amount);
    }
}
