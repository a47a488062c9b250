/*
 * Stand-in for the school's PHP server: a replacement written for running and testing the app here,
 * since the real server cannot be had. It answers the pages the app calls from an
 * in-memory H2 database in MySQL mode, made from schema.sql and seed.sql beside this file. Only the JDK's
 * HttpServer and H2 (com.h2database:h2:2.2.224) are used; JSON is written by hand below.
 *
 * Alone:  javac -cp h2-2.2.224.jar -d out stubs/schoolserver/SchoolServer.java
 *         java -cp h2-2.2.224.jar:out:stubs schoolserver.SchoolServer [port, default 8280]
 * (stubs/ on the classpath gives schoolserver/schema.sql, seed.sql and logo.png.)
 */
package schoolserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.RunScript;

public class SchoolServer {
    /** Each server gets its own in-memory database, so several can run in one JVM. */
    private static final AtomicInteger DATABASES = new AtomicInteger();
    /** A person's name: the non-empty parts joined by spaces. */
    private static final String NAME = "concat_ws(' ', a.first_name, nullif(a.middle_name, ''), nullif(a.last_name, ''))";

    private final Connection db;
    private final HttpServer http;
    /** Uploaded files by path under uploads/, e.g. "notice/7.jpg". */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Page> pages = new HashMap<>();

    /** A page: the request's fields in; out a Map (JSON), a String (plain text) or bytes. */
    private interface Page {
        Object answer(Fields f) throws Exception;
    }

    /** The request's fields; a missing field reads as "". */
    private static final class Fields extends HashMap<String, String> {
        String of(String name) {
            String v = get(name);
            return v == null ? "" : v.trim();
        }
    }

    private SchoolServer(int port) throws Exception {
        db = new org.h2.Driver().connect("jdbc:h2:mem:school" + DATABASES.incrementAndGet()
                + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1", new Properties());
        reset();
        definePages();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Binds 127.0.0.1:port (0 = any free port), makes the schema and seed, and serves. */
    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("school server could not start on port " + port, e);
        }
    }

    /** The port it listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** Drops everything and reloads schema.sql and seed.sql; forgets uploads. */
    public synchronized void reset() {
        try (Statement s = db.createStatement()) {
            s.execute("drop all objects");
            for (String file : new String[] {"schema.sql", "seed.sql"}) {
                InputStream in = SchoolServer.class.getResourceAsStream(file);
                if (in == null) throw new IllegalStateException("schoolserver/" + file + " is not on the classpath");
                try (Reader r = new InputStreamReader(in, UTF_8)) {
                    RunScript.execute(db, r);
                }
            }
            uploads.clear();
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("could not load the schema and seed", e);
        }
    }

    /** Runs a parameterised SELECT; each row maps column labels (lower case) to JDBC values. */
    public synchronized List<Map<String, Object>> rows(String sql, Object... params) {
        try {
            return query(sql, params, false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8280);
        System.out.println("School stand-in server listening on http://127.0.0.1:" + server.port() + "/");
    }

    // ---------------------------------------------------------------- pages

    private void page(String path, Page p) {
        pages.put(path, p);
    }

    private void definePages() {
        // The SQL the app sends in queryString runs as it is.
        page("includes/getData.php", f -> list("data", query(f.of("queryString"), new Object[0], true)));
        page("includes/runQuery.php", f -> execute(f.of("queryString")));
        page("includes/consultaSqlDeleteOrUpdate.php", f -> execute(f.of("queryString")));
        page("includes/countRecord.php", f -> reply(true, "found", text(f.of("queryString")).isEmpty() ? "0" : "1"));

        page("api/Class/classname.php", f -> list("response", text("select class_name from class order by id")));
        page("api/Class/list.php", f -> list("class", text("select class_name from class order by id")));
        page("api/Class/getClassId.php", f -> found("class_id", value("select id from class where class_name = ?", f.of("class_name"))));

        page("api/adm/list.php", f -> {
            Filter w = new Filter().eq("s.acad_year", f.of("acad_year")).like("a.first_name", f.of("first_name"))
                    .like("a.middle_name", f.of("middle_name")).like("a.last_name", f.of("last_name"))
                    .eq("a.gender", f.of("gender")).eq("s.class_id", f.of("class_id"))
                    .like("a.address_permanent", f.of("address_permanent")).like("a.phone_no", f.of("phone_no"))
                    .eq("a.account_type_id", f.of("account_type_id")).eq("a.student_category_id", f.of("student_category_id"))
                    .eq("a.student_status_id", f.of("student_status_id"));
            // extracr (extra-curricular) has no source here and is not filtered on.
            String limit = w.page(f.of("limit"), f.of("page"));
            return list("adms", text("select a.id, a.first_name, a.middle_name, a.last_name, a.dob_bs, a.dob_ad, a.phone_no,"
                    + " a.email, a.student_status_id, a.status, a.f_name, a.m_name, a.g_name, s.class_id cur_class_id,"
                    + " c.class_name, s.section, s.roll_no, '' use_hostel, '' dayboarders, '' use_transportation, '' bus_id,"
                    + " '' bus, '' bus_stop_id, '' bus_stop, '' state_id, '' state_name, '' district, '' vdc_mpc, '' ward_no,"
                    + " '' photo_url, a.gender, a.student_category_id, '' category_name"
                    + " from adm a join student_acad s on s.adm_id = a.id left join class c on c.id = s.class_id where 1 = 1"
                    + w.sql + " order by s.acad_year, s.class_id, s.section, s.roll_no, a.id" + limit, w.args()));
        });
        page("api/adm/search.php", f -> {
            Filter w = new Filter().eq("a.id", f.of("adm_id")).eq("s.roll_no", f.of("roll_no")).eq("s.acad_year", f.of("acad_year"))
                    .like("a.first_name", f.of("first_name")).like("a.middle_name", f.of("middle_name"))
                    .like("a.last_name", f.of("last_name")).like("a.f_name", f.of("father_name"))
                    .like("a.address_permanent", f.of("address")).eq("s.class_id", f.of("class_id")).eq("s.section", f.of("section_id"));
            // faculty_id and student_type_id have no source here and are not filtered on.
            String limit = w.page(f.of("limit"), f.of("page"));
            return list("adms", text("select a.id, s.roll_no, a.first_name, a.middle_name, a.last_name, s.section,"
                    + " a.address_permanent, '' scholarship_id, '' billing_frequency_id"
                    + " from adm a join student_acad s on s.adm_id = a.id where a.account_type_id = 1"
                    + w.sql + " order by s.class_id, s.section, s.roll_no, a.id" + limit, w.args()));
        });
        page("api/adm/getAccountdetailsUsingAliasname.php", f -> found("acdescription",
                value("select " + NAME + " from adm a where a.alias_name = ? and a.alias_name <> '' order by a.id desc limit 1", f.of("alias_name"))));
        page("api/adm/create.php", f -> {
            Integer year = num(f.of("acad_year")), classId = num(f.of("class_id"));
            if (f.of("first_name").isEmpty() || year == null || classId == null
                    || value("select id from class where id = ?", classId) == null) return reply(false);
            long id = insert("insert into adm (first_name, middle_name, last_name, gender, dob_bs, phone_no, email, f_name,"
                    + " address_permanent, account_type_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
                    f.of("first_name"), f.of("middle_name"), f.of("last_name"), f.of("gender"), f.of("dob_bs"),
                    f.of("phone_no"), f.of("email"), f.of("f_name"), f.of("address_permanent"));
            update("update adm set alias_name = ? where id = ?", "STD" + id, id); // as the seed's students
            insert("insert into student_acad (adm_id, acad_year, class_id, section, roll_no) values (?, ?, ?, ?, ?)",
                    id, year, classId, f.of("section"), num(f.of("roll_no")));
            return reply(true, "id", String.valueOf(id));
        });

        page("api/StudentAcad/studentlistAPI.php", f -> {
            Filter w = new Filter().eq("c.class_name", f.of("class_name")).eq("s.section", f.of("section"))
                    .like("a.first_name", f.of("first_name")).eq("a.id", f.of("adm_id"));
            return list("studentacads", text("select c.class_name, s.section, " + NAME + " std_name, a.address_permanent address,"
                    + " coalesce(nullif(a.f_name, ''), a.g_name) parent_name, a.id adm_id, s.roll_no"
                    + " from student_acad s join adm a on a.id = s.adm_id join class c on c.id = s.class_id"
                    + " where a.account_type_id = 1" + w.sql + " order by s.acad_year, c.id, s.section, s.roll_no, a.id", w.args()));
        });

        page("api/Exam/list.php", f -> list("exams", text("select exam_name from exam order by id")));
        page("api/Exam/getExamId.php", f -> found("exam_id", value("select id from exam where exam_name = ?", f.of("exam_name"))));
        page("api/MarkEntry/subject_allexam_mark.php", f -> {
            // One row a subject; m1..m5 the marks of the first five exams in id order ("" where none).
            Filter w = new Filter().eq("m.acad_year", f.of("acad_year")).eq("m.class_id", f.of("class_id")).eq("m.adm_id", f.of("adm_id"));
            List<Object> exams = new ArrayList<>();
            for (Map<String, Object> e : text("select id from exam order by id limit 5")) exams.add(e.get("id"));
            Map<Object, Map<String, Object>> bySubject = new LinkedHashMap<>();
            for (Map<String, Object> r : text("select s.id subject_id, s.subject_name, m.exam_id, m.marks from marks m"
                    + " join subject s on s.id = m.subject_id where 1 = 1" + w.sql + " order by s.id, m.exam_id", w.args())) {
                Map<String, Object> row = bySubject.computeIfAbsent(r.get("subject_id"), k -> {
                    Map<String, Object> n = new LinkedHashMap<>();
                    n.put("subject_name", r.get("subject_name"));
                    for (int i = 1; i <= 5; i++) n.put("m" + i, "");
                    return n;
                });
                int i = exams.indexOf(r.get("exam_id"));
                if (i >= 0 && r.get("marks") != null) row.put("m" + (i + 1), r.get("marks"));
            }
            return list("marks", new ArrayList<>(bySubject.values()));
        });

        page("api/Staff/search.php", f -> {
            Filter w = new Filter().eq("st.designation_id", f.of("designationId")).eq("st.status", f.of("status"))
                    .like("st.staff_name", f.of("staffName")).like("st.address", f.of("address"));
            String start = f.of("start").isEmpty() ? "0" : f.of("start");
            String limit = f.of("limit").isEmpty() ? "" : w.limit(Integer.parseInt(f.of("limit")), Integer.parseInt(start));
            return list("staffs", text("select st.id, st.staff_name \"staffName\", st.address, st.mobile_no \"mobileNo\", st.email,"
                    + " st.designation_id \"designationId\", d.designation, st.status, st.image_path"
                    + " from staff st left join designation d on d.id = st.designation_id where 1 = 1" + w.sql
                    + " order by st.id" + limit, w.args()));
        });
        page("api/Staff/create.php", f -> {
            if (f.of("staffName").isEmpty()) return reply(false);
            Integer status = num(f.of("status"));
            long id = insert("insert into staff (staff_name, address, mobile_no, email, designation_id, status) values (?, ?, ?, ?, ?, ?)",
                    f.of("staffName"), f.of("address"), f.of("mobileNo"), f.of("email"), num(f.of("designationId")),
                    status == null ? 1 : status);
            return reply(true, "id", String.valueOf(id));
        });
        page("api/Designation/search.php", f -> list("designations", text("select id, designation from designation order by id")));
        page("api/Designation/getDesignationId.php", f -> found("id", value("select id from designation where designation = ?", f.of("designation"))));

        page("api/notice/Noticeto.php", f -> list("noticeto", text("select id, notice_to from notice_to order by id")));
        page("api/notice/getNoticeToId.php", f -> found("id", value("select id from notice_to where notice_to = ?", f.of("notice_to"))));
        page("api/notice/delete.php", f -> {
            Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)").matcher(f.of("notices")); // {"id":"7"}
            if (!m.find()) return reply(false);
            uploads.remove("notice/" + m.group(1) + ".jpg");
            return reply(update("delete from notice where id = ?", Integer.valueOf(m.group(1))) > 0);
        });
        page("includes/uploadToServer.php", f -> {
            String id = f.of("id"), category = f.of("category");
            if (!id.matches("[\\w-]+") || !category.matches("[\\w-]+") || f.of("image").isEmpty()) return "failed";
            uploads.put(category + "/" + id + ".jpg", Base64.getMimeDecoder().decode(f.of("image"))); // skips line breaks
            return "success";
        });

        page("api/FeeRate/getFeeRate.php", f -> {
            Filter w = new Filter().eq("r.acad_year", f.of("acad_year")).eq("r.class_id", f.of("class_id"));
            return list("discounts", text("select a.id, a.first_name fee_head, a.fee_type_id, t.fee_type, r.rate"
                    + " from fee_rate r join adm a on a.id = r.fee_id left join fee_type t on t.id = a.fee_type_id"
                    + " where 1 = 1" + w.sql + " order by r.class_id, a.id", w.args()));
        });
        page("api/FeeHead/feeHeadList.php", f -> list("feeheadlist", text("select first_name fee_head from adm where account_type_id = 2 order by id")));
        page("api/BillingMahina/getUnbilledMonthIndividual.php", f -> {
            // A month is billed when a claim bill of the student (that year) names it in billing_month
            // or month_id; class_id does not matter, as months are billed per student.
            if (f.of("adm_id").isEmpty()) return reply(false);
            Filter w = new Filter().eq("adm_id", f.of("adm_id")).eq("acad_year", f.of("acad_year"));
            Set<Integer> billed = new LinkedHashSet<>();
            for (Map<String, Object> b : text("select month_id, billing_month from bill where bill_type_id = 1" + w.sql, w.args())) {
                billed.addAll(monthIds(b.get("month_id")));
                billed.addAll(monthIds(b.get("billing_month")));
            }
            List<Map<String, Object>> months = new ArrayList<>();
            for (Map<String, Object> m : text("select id, id \"mahinaId\", mahina from mahina order by id")) {
                if (!billed.contains(Integer.valueOf((String) m.get("id")))) months.add(m);
            }
            return list("month", months);
        });

        page("api/Billing/getLastBillNo.php", f -> {
            // The student's newest bill of that type; given a bill_id, that bill, or when the id is a
            // receipt's, the claim bill it pays (its reference_no).
            if (f.of("adm_id").isEmpty()) return reply(false);
            String paid = value("select reference_no from bill where bill_type_id = 2 and id = ?", num(f.of("bill_id")));
            Filter w = new Filter().eq("adm_id", f.of("adm_id")).eq("bill_type_id", f.of("bill_type_id"))
                    .eq("id", paid != null ? paid : f.of("bill_id"));
            List<Map<String, Object>> r = text("select bill_no, id bill_id, bill_date_bs, acad_year, class_id, month_id mahina_id,"
                    + " billing_month billing_month_id from bill where 1 = 1" + w.sql + " order by id desc limit 1", w.args());
            if (r.isEmpty()) return reply(false);
            Map<String, Object> out = reply(true);
            out.putAll(r.get(0));
            out.put("billing_month", monthNames(r.get(0).get("billing_month_id")));
            return out;
        });
        page("api/Billing/getBillDetail.php", f -> {
            // The bill's fee rows (its credit side); bill_id names the bill, adm_id must own it.
            // total = sum of amounts, discount = sum of discounts, paidAmt = the receipts made for it.
            String billId = f.of("bill_id");
            if (num(billId) == null) return reply(false);
            Filter w = new Filter().eq("d.bill_id", billId).eq("b.adm_id", f.of("adm_id"));
            List<Map<String, Object>> rows = text("select d.id, d.ac_no, d.alias_name, coalesce(a.first_name, d.ac_desc) fee_head,"
                    + " d.month_id month_name, d.amount, d.discount, d.credit, d.bill_date_ad, b.bill_date_bs from bill_detail d"
                    + " join bill b on b.id = d.bill_id left join adm a on a.id = d.ac_no where d.debit = 0" + w.sql
                    + " order by d.id", w.args());
            if (rows.isEmpty()) return reply(false);
            BigDecimal total = BigDecimal.ZERO, discount = BigDecimal.ZERO;
            for (Map<String, Object> r : rows) {
                total = total.add(decimal(r.get("amount")));
                discount = discount.add(decimal(r.get("discount")));
                r.put("month_name", monthNames(r.get("month_name")));
            }
            Object billDateBs = rows.get(0).get("bill_date_bs");
            rows.forEach(r -> r.remove("bill_date_bs"));
            Object paid = value("select coalesce(sum(amount), 0) from bill where bill_type_id = 2 and reference_no = ?", num(billId));
            return reply(true, "BillDetails", rows, "total", money(total), "discount", money(discount),
                    "paidAmt", money(decimal(paid)), "bill_date_bs", billDateBs);
        });
        page("api/Billing/getOldBalance.php", f -> {
            // The student's dues from bills dated before date_ad, leaving out bill_id: the credits of
            // the claim bills' fee rows less the amounts of the receipts.
            Integer account = num(f.of("acc_id"));
            if (account == null) return reply(false);
            Timestamp before = timestamp(f.of("date_ad"));
            Integer skip = f.of("bill_id").matches("\\d+") ? Integer.valueOf(f.of("bill_id")) : -1;
            String where = " and b.adm_id = ? and b.id <> ?" + (before == null ? "" : " and b.bill_date_ad < ?");
            Object[] args = before == null ? new Object[] {account, skip} : new Object[] {account, skip, before};
            BigDecimal claimed = decimal(value("select coalesce(sum(d.credit), 0) from bill b join bill_detail d on d.bill_id = b.id"
                    + " where b.bill_type_id = 1 and d.debit = 0" + where, args));
            BigDecimal received = decimal(value("select coalesce(sum(b.amount), 0) from bill b where b.bill_type_id = 2" + where, args));
            return reply(true, "balance", money(claimed.subtract(received)));
        });
        page("api/Billing/getNewBillNo.php", f -> {
            if (num(f.of("bill_type_id")) == null) return reply(false);
            return reply(true, "new_bill_no", String.valueOf(nextBillNo(num(f.of("acad_year")), num(f.of("bill_type_id")))));
        });
        page("api/Billing/createbill.php", f -> {
            // The app sends bill_date_ad as "yyyy/MM/dd HH:mm:ss"; the bill's months go to month_id and billing_month.
            Integer admId = num(f.of("adm_id")), type = num(f.of("bill_type_id")), year = num(f.of("acad_year"));
            if (admId == null || type == null) return reply(false);
            Integer billNo = num(f.of("bill_no")) == null ? nextBillNo(year, type) : num(f.of("bill_no"));
            String months = f.of("month_id").equals("null") ? "" : f.of("month_id");
            Integer status = num(f.of("status"));
            long id = insert("insert into bill (acad_year, bill_type_id, bill_no, bill_date_bs, bill_date_ad, adm_id, class_id,"
                    + " month_id, billing_month, status) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", year, type, billNo,
                    f.of("bill_date_bs"), timestamp(f.of("bill_date_ad")), admId, num(f.of("class_id")), months, months,
                    status == null ? 1 : status);
            return reply(true, "bill_id", String.valueOf(id));
        });
        page("api/Billing/create.php", f -> {
            // One bill_detail row. amount (when not sent) = credit + discount, the row's gross sum.
            Integer billId = num(f.of("bill_id"));
            if (billId == null || value("select id from bill where id = ?", billId) == null) return reply(false);
            BigDecimal credit = decimal(f.of("credit")), discount = decimal(f.of("discount"));
            BigDecimal amount = f.of("amount").isEmpty() ? credit.add(discount) : decimal(f.of("amount"));
            Integer status = num(f.of("status"));
            insert("insert into bill_detail (bill_id, acad_year, month_id, class_id, adm_id, ac_no, ac_desc, alias_name, debit,"
                    + " credit, amount, discount, narration, bill_date_bs, bill_date_ad, status)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", billId, num(f.of("acad_year")),
                    f.of("month_id").equals("null") ? "" : f.of("month_id"), num(f.of("class_id")), num(f.of("adm_id")),
                    num(f.of("ac_no")), f.of("ac_desc"), f.of("alias_name"), decimal(f.of("debit")), credit, amount, discount,
                    f.of("narration"), f.of("bill_date_bs"), timestamp(f.of("bill_date_ad")), status == null ? 1 : status);
            return reply(true);
        });
        page("api/Billing/billList.php", f -> {
            // The student's bills of a type, newest first. amount: a receipt's is the sum received (the
            // claim bill screen, opened on a receipt with this as bill_amount, shows it as received and
            // takes it off the bill's paidAmt); a claim bill's is the credit of its fee rows (its net sum).
            Filter w = new Filter().eq("b.adm_id", f.of("adm_id")).eq("b.acad_year", f.of("acad_year")).eq("b.bill_type_id", f.of("bill_type_id"));
            List<Map<String, Object>> bills = text("select b.id, b.bill_no, b.bill_date_bs, case when b.bill_type_id = 1 then"
                    + " (select coalesce(sum(d.credit), 0) from bill_detail d where d.bill_id = b.id and d.debit = 0)"
                    + " else b.amount end amount from bill b where 1 = 1" + w.sql + " order by b.id desc", w.args());
            for (Map<String, Object> b : bills) b.put("amount", money(decimal(b.get("amount"))));
            return list("bills", bills);
        });
    }

    private int nextBillNo(Integer year, Integer type) throws SQLException {
        Filter w = new Filter().eq("acad_year", year == null ? "" : year.toString()).eq("bill_type_id", type.toString());
        return Integer.parseInt(value("select coalesce(max(bill_no), 0) + 1 from bill where 1 = 1" + w.sql, w.args()));
    }

    /** The names of the months in a list of mahina ids ("2,3,4" -> "Jestha, Ashadh, Shrawan"). */
    private String monthNames(Object ids) throws SQLException {
        List<String> names = new ArrayList<>();
        for (int id : monthIds(ids)) {
            String name = value("select mahina from mahina where id = ?", id);
            if (name != null) names.add(name);
        }
        return String.join(", ", names);
    }

    private static List<Integer> monthIds(Object ids) {
        List<Integer> out = new ArrayList<>();
        if (ids != null) {
            for (String part : ids.toString().split("\\D+")) if (!part.isEmpty() && part.length() < 4) out.add(Integer.valueOf(part));
        }
        return out;
    }

    // ---------------------------------------------------------------- filters and values

    /** " and column = ?" (or like ?) for each filter that is not empty: an empty filter means any. */
    private static final class Filter {
        final StringBuilder sql = new StringBuilder();
        final List<Object> args = new ArrayList<>();

        Filter eq(String column, String value) {
            return add(column + " = ?", value, value);
        }

        Filter like(String column, String value) {
            return add(column + " like ?", value, "%" + value + "%");
        }

        private Filter add(String condition, String value, Object arg) {
            if (!value.isEmpty()) {
                sql.append(" and ").append(condition);
                args.add(arg);
            }
            return this;
        }

        /** " limit ? offset ?" for page number `page` (from 1) of `limit` rows; "" when limit is empty. */
        String page(String limit, String page) {
            if (limit.isEmpty()) return "";
            int size = Integer.parseInt(limit);
            return limit(size, (Math.max(page.isEmpty() ? 1 : Integer.parseInt(page), 1) - 1) * size);
        }

        String limit(int size, int offset) {
            args.add(size);
            args.add(offset);
            return " limit ? offset ?";
        }

        Object[] args() {
            return args.toArray();
        }
    }

    private static Integer num(String v) {
        return v.isEmpty() || v.equals("null") ? null : Integer.valueOf(v);
    }

    private static BigDecimal decimal(Object v) {
        String s = v == null ? "" : v.toString().trim();
        return s.isEmpty() || s.equals("null") ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "2024/07/24 10:11:12", "2024-07-24 10:11:12" or a bare date; null when it is none of these. */
    private static Timestamp timestamp(String v) {
        String s = v.replace('/', '-');
        if (s.length() == 10) s += " 00:00:00";
        try {
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- database

    private List<Map<String, Object>> query(String sql, Object[] params, boolean asText) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) row.put(md.getColumnLabel(c), asText ? rs.getString(c) : rs.getObject(c));
                    out.add(row);
                }
                return out;
            }
        }
    }

    /** Rows with every value as text (null stays null), as PHP hands rows to json_encode. */
    private List<Map<String, Object>> text(String sql, Object... params) throws SQLException {
        return query(sql, params, true);
    }

    /** The first column of the first row, or null. */
    private String value(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> r = text(sql, params);
        return r.isEmpty() ? null : (String) r.get(0).values().iterator().next();
    }

    private int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
    }

    private long insert(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getLong(1);
            }
        }
    }

    private Map<String, Object> execute(String sql) throws SQLException {
        try (Statement s = db.createStatement()) {
            s.execute(sql);
        }
        return reply(true);
    }

    // ---------------------------------------------------------------- replies

    private static Map<String, Object> reply(boolean success, Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    /** success is false when there are no rows. */
    private static Map<String, Object> list(String key, List<?> rows) {
        return reply(!rows.isEmpty(), key, rows);
    }

    private static Map<String, Object> found(String key, String value) {
        return value == null ? reply(false) : reply(true, key, value);
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        writeJson(b, o);
        return b.toString();
    }

    private static void writeJson(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Boolean || o instanceof Integer || o instanceof Long) {
            b.append(o);
        } else if (o instanceof Map) {
            String sep = "";
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                writeString(b, String.valueOf(e.getKey()));
                b.append(':');
                writeJson(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection) {
            String sep = "";
            b.append('[');
            for (Object item : (Collection<?>) o) {
                b.append(sep);
                writeJson(b, item);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof Number) {
            b.append(new BigDecimal(o.toString()).toPlainString());
        } else {
            writeString(b, o.toString());
        }
    }

    private static void writeString(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Fields fields = new Fields();
            readForm(ex.getRequestURI().getRawQuery(), fields);
            readForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), fields);
            Object reply;
            synchronized (this) {
                reply = answer(path, fields);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Fields fields) throws IOException {
        Page page = pages.get(path);
        if (page != null) {
            try {
                return page.answer(fields);
            } catch (Exception e) { // bad SQL, a bad number...: what the PHP pages answer on failure
                return reply(false, "error", String.valueOf(e.getMessage()));
            }
        }
        if (path.startsWith("uploads/")) return uploads.get(path.substring("uploads/".length()));
        if (path.equals("resources/images/logo.png")) {
            try (InputStream in = SchoolServer.class.getResourceAsStream("logo.png")) {
                return in == null ? null : in.readAllBytes();
            }
        }
        return null;
    }

    /** Form-urlencoded fields (a POST body or a query string), UTF-8; a later one wins. */
    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) into.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
