/*
 * Stands in for the shop server (stubs/server): the shop's state, loaded from seed.txt, and every
 * operation the app calls on it. Each reply is computed from this state and the request.
 */
package shopserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/** The shop's state and the operations of its API modules; callers hold its lock. */
public class Shop {

    static final Set<String> MODULES = new TreeSet<String>(Arrays.asList("/user", "/verifyCode", "/tel",
            "/home", "/products", "/collection", "/shoppingCart", "/orders", "/version"));
    static final String NOTIFY_URL = "http://www.api.example:80/pay/notify";

    public static class User {
        public String tel, password, name, headImg, inviteCode, inviter, role = "0";
        public BigDecimal balance = BigDecimal.ZERO;
        public int points;
        public Address address;
        final List<CartRow> cart = new ArrayList<CartRow>();
        final List<String> favourites = new ArrayList<String>();
        final List<Order> orders = new ArrayList<Order>();
        final List<Draw> draws = new ArrayList<Draw>();
        final List<Rebate> rebates = new ArrayList<Rebate>();
    }

    public static class Address {
        public String name, tel, address;
    }

    public static class CartRow {
        public String cid, pid, sid, color;
        public int num;
    }

    public static class Order {
        public String oid, orderId, type, state, time, totalPrices, name, tel, address, remark, pay;
        public final List<Item> items = new ArrayList<Item>();
    }

    public static class Item {
        public String iid, pid, pname, pimg, prices, spec, color;
        public int num;
    }

    public static class Draw {
        public String did, name, bankCard, money, state, time;
    }

    public static class Rebate {
        public String mid, name, level, money, time;
    }

    static class Category {
        String id, parent, name, img;
    }

    static class Product {
        String id, ptype, cid, tid, delflag, name, desc;
        boolean hot;
        BigDecimal price;
        List<String> imgs;
        final List<Spec> specs = new ArrayList<Spec>();
    }

    static class Spec {
        String id, name, img;
        BigDecimal price;
        List<String> colors;
    }

    private static String privateKey;

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Product> products = new LinkedHashMap<String, Product>();
    final List<Category> categories = new ArrayList<Category>();
    final List<Map<String, Object>> slides = new ArrayList<Map<String, Object>>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, String> lastCode = new HashMap<String, String>();
    final Map<String, List<String>> sms = new HashMap<String, List<String>>();
    final Map<String, String> invitations = new LinkedHashMap<String, String>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    String hotline, version, apk, defaultHead, partner, seller;
    private int seq;
    private final Random random = new Random();

    static Shop load(Path seed) throws IOException {
        Shop s = new Shop();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                s.seed(line.split("\\|", -1));
            }
        }
        return s;
    }

    private void seed(String[] f) {
        if ("hotline".equals(f[0])) {
            hotline = f[1];
        } else if ("version".equals(f[0])) {
            version = f[1];
        } else if ("apk".equals(f[0])) {
            apk = f[1];
        } else if ("head".equals(f[0])) {
            defaultHead = f[1];
        } else if ("alipay".equals(f[0])) {
            partner = f[1];
            seller = f[2];
        } else if ("category".equals(f[0])) {
            Category c = new Category();
            c.id = f[1];
            c.parent = "0".equals(f[2]) ? null : f[2];
            c.name = f[3];
            c.img = f[4];
            categories.add(c);
        } else if ("slide".equals(f[0])) {
            slides.add(map("img", f[1], "type", f[2], "flag", f[3], "cname", f[4]));
        } else if ("product".equals(f[0])) {
            Product p = new Product();
            p.id = f[1];
            p.ptype = f[2];
            p.cid = f[3];
            p.tid = f[4];
            p.hot = "1".equals(f[5]);
            p.delflag = f[6];
            p.name = f[7];
            p.price = new BigDecimal(f[8]);
            p.imgs = Arrays.asList(f[9].split(","));
            p.desc = f[10];
            products.put(p.id, p);
        } else if ("spec".equals(f[0])) {
            Spec s = new Spec();
            s.id = f[1];
            s.name = f[3];
            s.price = new BigDecimal(f[4]);
            s.img = f[5];
            s.colors = Arrays.asList(f[6].split(","));
            products.get(f[2]).specs.add(s);
        } else if ("user".equals(f[0])) {
            User u = new User();
            u.tel = f[1];
            u.password = f[2];
            u.name = f[3];
            u.role = f[4];
            u.points = Integer.parseInt(f[5]);
            u.balance = new BigDecimal(f[6]);
            u.inviteCode = f[7];
            u.headImg = f[8];
            users.put(u.tel, u);
        } else if ("address".equals(f[0])) {
            users.get(f[1]).address = address(f[2], f[3], f[4]);
        } else if ("draw".equals(f[0])) {
            Draw d = new Draw();
            d.did = next();
            d.name = f[2];
            d.bankCard = f[3];
            d.money = f[4];
            d.state = f[5];
            d.time = f[6];
            users.get(f[1]).draws.add(d);
        } else if ("rebate".equals(f[0])) {
            Rebate r = new Rebate();
            r.mid = next();
            r.name = f[2];
            r.level = f[3];
            r.money = f[4];
            r.time = f[5];
            users.get(f[1]).rebates.add(r);
        } else if ("cart".equals(f[0])) {
            CartRow r = new CartRow();
            r.cid = next();
            r.pid = f[2];
            r.sid = f[3];
            r.color = f[4];
            r.num = Integer.parseInt(f[5]);
            users.get(f[1]).cart.add(r);
        } else if ("order".equals(f[0])) {
            User u = users.get(f[1]);
            Order o = order(f[2], f[3], f[4], u.address);
            BigDecimal total = BigDecimal.ZERO;
            for (String it : f[5].split(";")) {
                String[] x = it.split(":", -1);
                Product p = products.get(x[0]);
                Spec s = spec(p, x[1]);
                int n = Integer.parseInt(x[3]);
                o.items.add(item(p, s, x[2], n));
                total = total.add(unit(p, s).multiply(BigDecimal.valueOf(n)));
            }
            o.totalPrices = amount(o.type, total);
            u.orders.add(o);
        } else {
            throw new IllegalArgumentException("seed line: " + Arrays.toString(f));
        }
    }

    Map<String, Object> call(String module, Map<String, String> p, byte[] file, String fileName) {
        String m = get(p, "method");
        if ("/version".equals(module)) {
            return ok("", map("version", version, "description", "Version " + version, "url", apk));
        } else if ("/tel".equals(module)) {
            return ok("", map("tel", hotline));
        } else if ("/home".equals(module)) {
            return home(page(p));
        } else if ("/verifyCode".equals(module)) {
            return verifyCode(m, p);
        } else if ("/products".equals(module)) {
            return products(m, p);
        } else if ("/user".equals(module) && "register".equals(m)) {
            return register(p);
        } else if ("/user".equals(module) && "forgetPassWord".equals(m)) {
            return forgetPassWord(p);
        }
        User u = auth(p);
        if (u == null) {
            return err("401", "Wrong phone number or password");
        }
        if ("/user".equals(module)) {
            return user(u, m, p, file, fileName);
        } else if ("/collection".equals(module)) {
            return collection(u, m, p);
        } else if ("/shoppingCart".equals(module)) {
            return cart(u, m, p);
        }
        return orders(u, m, p);
    }

    // ---------------------------------------------------------------- accounts and codes

    private User auth(Map<String, String> p) {
        User u = users.get(get(p, "tel"));
        String pw = get(p, "passWord");
        return u != null && pw != null && pw.equalsIgnoreCase(u.password) ? u : null;
    }

    private Map<String, Object> verifyCode(String m, Map<String, String> p) {
        String tel = get(p, "tel");
        if ("shareCode".equals(m)) {
            User u = auth(p);
            String to = get(p, "shareTel");
            if (u == null) {
                return err("401", "Wrong phone number or password");
            } else if (to == null) {
                return err("400", "Enter your friend's phone number");
            }
            send(to, "Your friend " + u.name + " (" + u.tel + ") invites you to the shop. Register with invite code "
                    + u.inviteCode + ". App: http://www.app-server.example" + apk);
            invitations.put(to, u.tel);
            return ok("Invitation sent", null);
        }
        if (tel == null) {
            return err("400", "Enter a phone number");
        }
        if ("register".equals(m) || "execute".equals(m)) {
            if (users.containsKey(tel)) {
                return err("409", "This phone number is already registered");
            }
        } else if ("forget".equals(m)) {
            if (!users.containsKey(tel)) {
                return err("404", "This phone number is not registered");
            }
        } else {
            return unknown(m);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(m + ":" + tel, code);
        lastCode.put(tel, code);
        send(tel, "Your verification code is " + code);
        return ok("Verification code sent", null);
    }

    private void send(String tel, String text) {
        List<String> l = sms.get(tel);
        if (l == null) {
            l = new ArrayList<String>();
            sms.put(tel, l);
        }
        l.add(text);
        // Texts go nowhere outside this process: each one is only printed to standard output and
        // kept in sms under its number.
        System.out.println("[shop-server] SMS to " + tel + ": " + text);
    }

    /** Consumes the code issued for purpose and tel if the given one matches it. */
    private boolean code(String purpose, String tel, Map<String, String> p) {
        String given = get(p, "verify") != null ? get(p, "verify") : get(p, "verifyCode");
        String key = purpose + ":" + tel;
        if (given == null || !given.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String tel = get(p, "tel");
        String pw = get(p, "passWord");
        String invite = get(p, "inviteCode");
        if (tel == null || pw == null) {
            return err("400", "Enter a phone number and a password");
        } else if (users.containsKey(tel)) {
            return err("409", "This phone number is already registered");
        }
        User inviter = invite == null ? null : byInvite(invite);
        if (invite != null && inviter == null) {
            return err("404", "Unknown invite code");
        } else if (!code("register", tel, p)) {
            return err("400", "Wrong verification code");
        }
        User u = new User();
        u.tel = tel;
        u.password = pw;
        u.name = tel;
        u.headImg = defaultHead;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            u.inviteCode = b.toString();
        } while (byInvite(u.inviteCode) != null);
        if (inviter != null) {
            u.inviter = inviter.tel;
            invitations.put(tel, inviter.tel);
        }
        users.put(tel, u);
        return ok("Registered", null);
    }

    private User byInvite(String code) {
        for (User x : users.values()) {
            if (code.equalsIgnoreCase(x.inviteCode)) {
                return x;
            }
        }
        return null;
    }

    private Map<String, Object> forgetPassWord(Map<String, String> p) {
        String tel = get(p, "tel");
        String pw = get(p, "newPassWord");
        if (!users.containsKey(tel)) {
            return err("404", "This phone number is not registered");
        } else if (pw == null) {
            return err("400", "Enter a new password");
        } else if (!code("forget", tel, p)) {
            return err("400", "Wrong verification code");
        }
        users.get(tel).password = pw;
        return ok("Password reset", null);
    }

    private Map<String, Object> user(User u, String m, Map<String, String> p, byte[] file, String fileName) {
        if ("execute".equals(m)) {
            return ok("", map("code", u.inviteCode, "headImg", u.headImg, "integral", u.points,
                    "money", money(u.balance), "role", u.role, "tel", u.tel, "userName", u.name));
        } else if ("changePassWord".equals(m)) {
            String pw = get(p, "newPassWord");
            if (pw == null) {
                return err("400", "Enter a new password");
            } else if (!code("forget", u.tel, p)) {
                return err("400", "Wrong verification code");
            }
            u.password = pw;
            return ok("Password changed", null);
        } else if ("changeTel".equals(m)) {
            String tel = get(p, "newTel");
            if (tel == null) {
                return err("400", "Enter the new phone number");
            } else if (users.containsKey(tel)) {
                return err("409", "This phone number is already registered");
            } else if (!code("execute", tel, p)) {
                return err("400", "Wrong verification code");
            }
            users.remove(u.tel);
            for (User x : users.values()) {
                if (u.tel.equals(x.inviter)) {
                    x.inviter = tel;
                }
            }
            u.tel = tel;
            users.put(tel, u);
            return ok("Phone number changed", null);
        } else if ("changeName".equals(m)) {
            String name = get(p, "userName");
            if (name == null) {
                return err("400", "Enter a name");
            }
            u.name = name.length() > 20 ? name.substring(0, 20) : name;
            return ok("Name changed", null);
        } else if ("uploadHeadImg".equals(m)) {
            if (file == null || file.length == 0) {
                return err("400", "No image received");
            }
            int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
            String path = "/upload/head/" + next() + (dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase());
            uploads.put(path, file);
            u.headImg = path;
            return ok("Head image saved", null);
        } else if ("drawCashList".equals(m)) {
            List<Object> rows = new ArrayList<Object>();
            for (Draw d : page(u.draws, page(p))) {
                rows.add(map("did", d.did, "name", d.name, "bankCard", d.bankCard, "money", d.money,
                        "state", d.state, "time", d.time));
            }
            return ok("", map("money", money(u.balance), "drawCashs", rows));
        } else if ("drawCash".equals(m)) {
            BigDecimal v = decimal(get(p, "money"));
            if (get(p, "name") == null || get(p, "bankCard") == null || v == null || v.signum() <= 0) {
                return err("400", "Enter the card holder, the card number and an amount");
            } else if (v.compareTo(u.balance) > 0) {
                return err("400", "The amount is more than your balance");
            }
            u.balance = u.balance.subtract(v);
            Draw d = new Draw();
            d.did = next();
            d.name = get(p, "name");
            d.bankCard = get(p, "bankCard");
            d.money = money(v);
            d.state = "0";
            d.time = now();
            u.draws.add(0, d);
            return ok("Withdrawal requested", null);
        } else if ("removeDrawCash".equals(m)) {
            for (Draw d : u.draws) {
                if (d.did.equals(get(p, "did"))) {
                    if (!"2".equals(d.state)) {
                        return err("400", "Only settled withdrawals can be deleted");
                    }
                    u.draws.remove(d);
                    return ok("Deleted", null);
                }
            }
            return err("404", "No such withdrawal");
        } else if ("cashBack".equals(m)) {
            List<Object> rows = new ArrayList<Object>();
            for (Rebate r : page(u.rebates, page(p))) {
                rows.add(map("mid", r.mid, "name", r.name, "time", r.time, "level", r.level, "money", r.money));
            }
            return ok("", rows);
        } else if ("removeCashBack".equals(m)) {
            for (Rebate r : u.rebates) {
                if (r.mid.equals(get(p, "mid"))) {
                    u.rebates.remove(r);
                    return ok("Deleted", null);
                }
            }
            return err("404", "No such record");
        }
        return unknown(m);
    }

    // ---------------------------------------------------------------- catalogue

    private Map<String, Object> home(int page) {
        List<Object> top = new ArrayList<Object>();
        List<Object> classifys = new ArrayList<Object>();
        List<Object> rows = new ArrayList<Object>();
        if (page == 1) {
            for (Product p : listed("1", null, null, null)) {
                if (p.hot) {
                    top.add(map("pid", p.id, "pimg", p.imgs.get(0), "pname", p.name, "prices", price(p, p.price)));
                }
            }
            for (Category c : categories) {
                if (c.parent == null) {
                    classifys.add(map("cid", c.id, "cname", c.name, "img", c.img));
                }
            }
        }
        for (Product p : page(listed("0", null, null, null), page)) {
            rows.add(map("pid", p.id, "pname", p.name, "pimg", p.imgs.get(0), "prices", price(p, p.price)));
        }
        return ok("", map("slideShow", page == 1 ? slides : new ArrayList<Object>(), "topPros", top,
                "classifys", classifys, "products", rows));
    }

    private List<Product> listed(String ptype, String cid, String tid, String tag) {
        List<Product> l = new ArrayList<Product>();
        for (Product p : products.values()) {
            if ("0".equals(p.delflag) && (ptype == null || ptype.equals(p.ptype)) && (cid == null || cid.equals(p.cid))
                    && (tid == null || tid.equals(p.tid)) && (tag == null || (p.name + " " + p.desc).toLowerCase()
                    .contains(tag.toLowerCase()))) {
                l.add(p);
            }
        }
        return l;
    }

    private Map<String, Object> products(String m, Map<String, String> p) {
        if (m == null || "search".equals(m)) {
            List<Object> rows = new ArrayList<Object>();
            List<Product> found = m == null ? listed(get(p, "ptype"), get(p, "cid"), get(p, "tid"), null)
                    : listed(get(p, "ptype"), null, null, get(p, "tag"));
            for (Product x : page(found, page(p))) {
                rows.add(row(x));
            }
            return ok("", rows);
        } else if ("classify".equals(m)) {
            String cid = get(p, "cid");
            List<Object> rows = new ArrayList<Object>();
            for (Category c : categories) {
                if (cid == null && c.parent == null) {
                    rows.add(map("cid", c.id, "cname", c.name, "img", c.img));
                } else if (cid != null && cid.equals(c.parent)) {
                    rows.add(map("tid", c.id, "tname", c.name, "img", c.img));
                }
            }
            return ok("", rows);
        } else if ("product".equals(m)) {
            Product x = products.get(get(p, "pid"));
            if (x == null) {
                return err("404", "No such product");
            }
            User u = auth(p);
            StringBuilder details = new StringBuilder("<p>").append(x.desc.replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</p>");
            for (String img : x.imgs) {
                details.append("<img src=\"http://www.mall-server.example:80").append(img).append("\" width=\"100%\"/>");
            }
            Map<String, Object> d = map("pid", x.id, "pname", x.name, "pimg", x.imgs.get(0), "pimgs", x.imgs,
                    "ptype", x.ptype, "prices", price(x, x.price), "description", x.desc, "details", details,
                    "delflag", x.delflag, "isCollection", u != null && u.favourites.contains(x.id) ? "0" : "1");
            if (!x.specs.isEmpty()) {
                List<Object> specs = new ArrayList<Object>();
                for (Spec s : x.specs) {
                    specs.add(map("sid", s.id, "spec", s.name, "simg", s.img, "sprices", price(x, s.price),
                            "colors", s.colors));
                }
                d.put("specs", specs);
            }
            return ok("", d);
        }
        return unknown(m);
    }

    private Map<String, Object> row(Product x) {
        return map("pid", x.id, "pname", x.name, "pimg", x.imgs.get(0), "ptype", x.ptype, "prices", price(x, x.price),
                "delflag", x.delflag);
    }

    private static Spec spec(Product p, String sid) {
        for (Spec s : p.specs) {
            if (s.id.equals(sid)) {
                return s;
            }
        }
        return null;
    }

    private static BigDecimal unit(Product p, Spec s) {
        return s != null ? s.price : p.price;
    }

    /** Money for products sold (two decimals), whole points for products exchanged. */
    private static String price(Product p, BigDecimal v) {
        return amount("1".equals(p.ptype) ? "2" : "1", v);
    }

    private static String amount(String orderType, BigDecimal v) {
        return "2".equals(orderType) ? v.setScale(0, RoundingMode.UP).toPlainString() : money(v);
    }

    // ---------------------------------------------------------------- favourites and cart

    private Map<String, Object> collection(User u, String m, Map<String, String> p) {
        if ("execute".equals(m)) {
            List<Object> rows = new ArrayList<Object>();
            for (String pid : page(u.favourites, page(p))) {
                rows.add(row(products.get(pid)));
            }
            return ok("", rows);
        } else if ("addOrRemove".equals(m)) {
            String pid = get(p, "pid");
            if (u.favourites.remove(pid)) {
                return ok("Removed from favourites", null);
            } else if (!products.containsKey(pid)) {
                return err("404", "No such product");
            }
            u.favourites.add(0, pid);
            return ok("Added to favourites", null);
        }
        return unknown(m);
    }

    private Map<String, Object> cart(User u, String m, Map<String, String> p) {
        if (m == null) {
            List<CartRow> valid = new ArrayList<CartRow>();
            List<CartRow> off = new ArrayList<CartRow>();
            for (CartRow r : u.cart) {
                Product x = products.get(r.pid);
                (!"0".equals(x.delflag) || (!r.sid.isEmpty() && spec(x, r.sid) == null) ? off : valid).add(r);
            }
            valid.addAll(off);
            List<Object> rows = new ArrayList<Object>();
            for (CartRow r : page(valid, page(p))) {
                Product x = products.get(r.pid);
                Spec s = spec(x, r.sid);
                rows.add(map("cid", r.cid, "pid", r.pid, "pname", x.name, "pimg", s != null ? s.img : x.imgs.get(0),
                        "ptype", x.ptype, "prices", price(x, unit(x, s)), "delflag", off.contains(r) ? "1" : "0",
                        "sid", r.sid, "num", r.num, "spec", s != null ? s.name : "", "color", r.color));
            }
            return ok("", rows);
        } else if ("add".equals(m)) {
            Product x = products.get(get(p, "pid"));
            if (x == null || !"0".equals(x.delflag) || !"0".equals(x.ptype)) {
                return err("404", "This product can't be added to the cart");
            }
            String bad = check(x, opt(p, "sid"), opt(p, "color"), get(p, "num"));
            if (bad != null) {
                return err("400", bad);
            }
            int n = Integer.parseInt(get(p, "num"));
            for (CartRow r : u.cart) {
                if (r.pid.equals(x.id) && r.sid.equals(opt(p, "sid")) && r.color.equals(opt(p, "color"))) {
                    r.num += n;
                    return ok("Added to the cart", null);
                }
            }
            CartRow r = new CartRow();
            r.cid = next();
            r.pid = x.id;
            r.sid = opt(p, "sid");
            r.color = opt(p, "color");
            r.num = n;
            u.cart.add(0, r);
            return ok("Added to the cart", null);
        }
        List<Map<String, Object>> pros = list(p, "pros");
        if (pros == null) {
            return err("400", "No products given");
        } else if ("edit".equals(m)) {
            List<CartRow> rows = new ArrayList<CartRow>();
            for (Map<String, Object> e : pros) {
                CartRow r = row(u, str(e, "cid"));
                String bad = r == null ? "No such cart item" : check(products.get(r.pid), str(e, "sid"),
                        str(e, "color"), str(e, "num"));
                if (bad != null) {
                    return err("400", bad);
                }
                rows.add(r);
            }
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).sid = str(pros.get(i), "sid");
                rows.get(i).color = str(pros.get(i), "color");
                rows.get(i).num = Integer.parseInt(str(pros.get(i), "num"));
            }
            return ok("Cart updated", null);
        } else if ("remove".equals(m)) {
            for (Map<String, Object> e : pros) {
                u.cart.remove(row(u, str(e, "cid")));
            }
            return ok("Removed from the cart", null);
        }
        return unknown(m);
    }

    private static CartRow row(User u, String cid) {
        for (CartRow r : u.cart) {
            if (r.cid.equals(cid)) {
                return r;
            }
        }
        return null;
    }

    /** Why a spec, colour and quantity don't fit the product, or null when they do. */
    private static String check(Product x, String sid, String color, String num) {
        Spec s = spec(x, sid);
        if (!sid.isEmpty() && s == null) {
            return "Unknown spec";
        } else if (s != null && !s.colors.contains(color)) {
            return "Unknown colour";
        } else if (num == null || !num.matches("[0-9]{1,6}") || Integer.parseInt(num) < 1) {
            return "Invalid quantity";
        }
        return null;
    }

    // ---------------------------------------------------------------- orders

    private Map<String, Object> orders(User u, String m, Map<String, String> p) {
        if (m == null) {
            List<Order> mine = new ArrayList<Order>();
            for (Order o : u.orders) {
                if (get(p, "type") == null || o.type.equals(get(p, "type"))) {
                    mine.add(o);
                }
            }
            List<Object> rows = new ArrayList<Object>();
            for (Order o : page(mine, page(p))) {
                rows.add(map("oid", o.oid, "type", o.type, "state", o.state, "time", o.time,
                        "totalPrices", o.totalPrices, "items", items(o)));
            }
            return ok("", rows);
        } else if ("address".equals(m)) {
            boolean update = get(p, "name") != null || get(p, "tels") != null || get(p, "address") != null;
            if (update && (get(p, "name") == null || get(p, "tels") == null || get(p, "address") == null)) {
                return err("400", "Enter the consignee's name, phone and address");
            } else if (update) {
                u.address = address(get(p, "name"), get(p, "tels"), get(p, "address"));
            }
            Address a = u.address != null ? u.address : address("", u.tel, "");
            return ok(update ? "Address saved" : "", map("name", a.name, "tel", a.tel, "address", a.address));
        } else if ("submitOrders".equals(m)) {
            return submit(u, p);
        } else if (!"ordersDetail".equals(m) && !"removeOrders".equals(m) && !"payNow".equals(m)) {
            return unknown(m);
        }
        Order o = null;
        for (Order x : u.orders) {
            if (x.oid.equals(get(p, "oid"))) {
                o = x;
            }
        }
        if (o == null) {
            return err("404", "No such order");
        } else if ("ordersDetail".equals(m)) {
            return ok("", map("oid", o.oid, "orderId", o.orderId, "type", o.type, "state", o.state, "time", o.time,
                    "totalPrices", o.totalPrices, "name", o.name, "tel", o.tel, "address", o.address,
                    "remark", o.remark, "items", items(o)));
        } else if ("removeOrders".equals(m)) {
            if (!"0".equals(o.state) && !"3".equals(o.state)) {
                return err("400", "Only unpaid or finished orders can be removed");
            }
            u.orders.remove(o);
            return ok("Order removed", null);
        } else if (!"0".equals(o.state)) {
            return err("400", "This order is already paid");
        } else if ("2".equals(o.type)) {
            return settle(u, o);
        }
        o.pay = opt(p, "pay");
        return ok("", payment(o));
    }

    private Map<String, Object> submit(User u, Map<String, String> p) {
        String type = get(p, "type");
        List<Map<String, Object>> lines = list(p, "items");
        if (!"1".equals(type) && !"2".equals(type)) {
            return err("400", "Unknown order type");
        } else if (get(p, "name") == null || get(p, "tels") == null || get(p, "address") == null) {
            return err("400", "Enter the consignee's name, phone and address");
        } else if (lines == null || lines.isEmpty()) {
            return err("400", "The order has no products");
        }
        Order o = order(type, "0", now(), address(get(p, "name"), get(p, "tels"), get(p, "address")));
        o.remark = opt(p, "remark");
        o.pay = opt(p, "pay");
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> e : lines) {
            Product x = products.get(str(e, "pid"));
            if (x == null || !"0".equals(x.delflag) || !x.ptype.equals("1".equals(type) ? "0" : "1")) {
                return err("400", "A product of this order is not available");
            }
            String bad = check(x, str(e, "sid"), str(e, "color"), str(e, "num"));
            if (bad != null) {
                return err("400", bad);
            }
            Spec s = spec(x, str(e, "sid"));
            int n = Integer.parseInt(str(e, "num"));
            o.items.add(item(x, s, str(e, "color"), n));
            total = total.add(unit(x, s).multiply(BigDecimal.valueOf(n)));
        }
        o.totalPrices = amount(type, total);
        u.orders.add(0, o);
        for (Map<String, Object> e : lines) {
            u.cart.remove(row(u, str(e, "cid")));
        }
        return "2".equals(type) ? settle(u, o) : ok("Order submitted", payment(o));
    }

    /** Pays an exchange order with the user's points, or leaves it unpaid with code 616. */
    private Map<String, Object> settle(User u, Order o) {
        int need = Integer.parseInt(o.totalPrices);
        if (u.points < need) {
            return reply("616", "Not enough points: you have " + u.points + ", the order needs " + need, payment(o));
        }
        u.points -= need;
        o.state = "1";
        return ok("Exchanged", payment(o));
    }

    private Map<String, Object> payment(Order o) {
        return map("oid", o.oid, "orderId", o.orderId, "totalPrices", o.totalPrices, "type", o.type,
                "notifyURL", NOTIFY_URL, "seller", seller, "partner", partner, "private_key", privateKey());
    }

    private Order order(String type, String state, String time, Address a) {
        Order o = new Order();
        o.oid = next();
        o.orderId = time.replaceAll("[^0-9]", "") + o.oid;
        o.type = type;
        o.state = state;
        o.time = time;
        o.name = a.name;
        o.tel = a.tel;
        o.address = a.address;
        o.remark = "";
        o.pay = "";
        return o;
    }

    private Item item(Product x, Spec s, String color, int n) {
        Item i = new Item();
        i.iid = next();
        i.pid = x.id;
        i.pname = x.name;
        i.pimg = s != null ? s.img : x.imgs.get(0);
        i.prices = price(x, unit(x, s));
        i.num = n;
        i.spec = s != null ? s.name : "";
        i.color = color;
        return i;
    }

    private static List<Object> items(Order o) {
        List<Object> rows = new ArrayList<Object>();
        for (Item i : o.items) {
            rows.add(map("iid", i.iid, "pid", i.pid, "pname", i.pname, "pimg", i.pimg, "prices", i.prices,
                    "num", i.num, "spec", i.spec, "color", i.color));
        }
        return rows;
    }

    /** A PKCS#8 RSA key, made once, for the app's on-device payment signing. */
    private static synchronized String privateKey() {
        if (privateKey == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return privateKey;
    }

    // ---------------------------------------------------------------- helpers

    private String next() {
        return String.valueOf(++seq);
    }

    private static Address address(String name, String tel, String address) {
        Address a = new Address();
        a.name = name;
        a.tel = tel;
        a.address = address;
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A field's value, or null when it is missing, empty or the text "null". */
    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() || "null".equals(v.trim()) ? null : v.trim();
    }

    private static String opt(Map<String, String> p, String key) {
        return get(p, key) == null ? "" : get(p, key);
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null || "null".equals(v) ? "" : String.valueOf(v).trim();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, String> p, String key) {
        try {
            Object l = Json.read(opt(p, key));
            for (Object e : (List<Object>) l) {
                if (!(e instanceof Map)) {
                    return null;
                }
            }
            return (List<Map<String, Object>>) l;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int page(Map<String, String> p) {
        String v = get(p, "page");
        return v != null && v.matches("[0-9]{1,6}") ? Math.max(1, Integer.parseInt(v)) : 1;
    }

    private static <T> List<T> page(List<T> l, int page) {
        int from = Math.min(l.size(), (page - 1) * 10);
        return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + 10)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> reply(String code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data == null ? map() : data);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return reply("200", msg, data);
    }

    static Map<String, Object> err(String code, String msg) {
        return reply(code, msg, null);
    }

    private static Map<String, Object> unknown(String m) {
        return err("400", "Unknown method " + m);
    }
}
