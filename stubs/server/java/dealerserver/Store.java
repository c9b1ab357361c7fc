// Stand-in for the dealer server behind RetrofitService: the in-memory state, seeded from
// /dealer-seed.json (stubs/server/data), and the work of each endpoint the app calls.
package dealerserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

class Store {

    /** A request the server refuses; its message goes back as {"STATUS":0,"RESULT":message}. */
    static class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Bad(String message) {
            super(message);
        }
    }

    /** One uploaded file part. */
    static class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    static class User {
        String id, account, password, name, tel, addr, pqarea, images;
        int user_type;
        List<String> salesareas = new ArrayList<>(), dealers = new ArrayList<>();
    }

    static class Named {
        String id, name;
    }

    static class Area {
        String id, name;
        List<Named> pq = new ArrayList<>();
    }

    static class Dealer {
        String id, dealerName;
    }

    static class Feed {
        String id, name, categoryId, category;
        int model;
    }

    /** A unit or a breed: id (what the app maps back), value (what the app sends), label. */
    static class Dict {
        String id, value, label;
    }

    static class Customer {
        String id, userId, cusName, cusTel, cusAddr, areaId, prov_id, diqu_id, card_num, dealerId,
                createDate, photo, stockInTime, lossReason = "";
        int cusScale, cusType, cusTrance;
        boolean lossClosed;
        Map<String, String> feed = new HashMap<>();
    }

    static class Visit {
        String id, cusId, userId, time, detail;
        int scale;
        List<String> img = new ArrayList<>();
        Map<String, String> feed = new HashMap<>();
    }

    static class Item {
        String feedId, num, unitValue, price;
    }

    static class Order {
        String ordId, ordCode, userId, cusId, ordTime, recipients, iphone, addr, ordShippId, remark;
        int ordStatus;
        List<Item> items = new ArrayList<>();
    }

    static class Notice {
        String id, title, content, createDate;
        List<String> readBy = new ArrayList<>();
    }

    static class Message {
        String id, userId, mtitle, content, createDate;
    }

    static final int PAGE_SIZE = 8;
    /** Feed stages: count key; its rows sit under key + "FeedNum". n* are cattle, y* sheep. */
    static final String[] STAGES = {"nfattenTop", "nfattenIn", "nfattenAfter", "yfattenTop", "yfattenIn", "yfattenAfter"};

    List<User> users;
    List<Area> areas;
    List<Named> salesareas;
    List<Dealer> dealers;
    List<Feed> feeds;
    List<Dict> units;
    Map<String, List<Dict>> breeds;
    List<Customer> customers;
    List<Visit> visits;
    List<Order> orders;
    List<Notice> notices;
    List<Message> messages;
    /** Seeded photo paths and the colour each is drawn in. */
    Map<String, String> images;
    /** Uploaded photos by path. */
    transient Map<String, Upload> uploads;
    transient int uploadCount;

    static Store load() {
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/dealer-seed.json"), StandardCharsets.UTF_8)) {
            Store store = new Gson().fromJson(reader, Store.class);
            store.uploads = new LinkedHashMap<>();
            return store;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /dealer-seed.json", e);
        }
    }

    // ---- dispatch ----

    synchronized JsonElement handle(String name, Map<String, String> in, List<Upload> files) {
        switch (name) {
            case "dealer_login": return login(in);
            case "userModificationPass": return changePassword(in);
            case "kh_area_list": return areaList();
            case "salesareaList": return salesareaList(in);
            case "dealerList": return dealerList(in);
            case "recCateMajorList": return feedList(in);
            case "wayList": return dictList(units);
            case "pinzhList": return breedList();
            case "cusList": return cusList(in);
            case "cusInsert": return cusInsert(in, files);
            case "salesVisitList": return visitList(in);
            case "saveVisit": return saveVisit(in, files);
            case "cusLossList": return lossList(in);
            case "cusLossDetail": return lossDetail(in);
            case "cusLossStatus": return lossStatus(in);
            case "comMessList": return messageList(in);
            case "cmsArticleList": return noticeList(in);
            case "cmsArticleUpdate": return noticeRead(in);
            case "dealerOrderList": return orderList(in);
            case "findOrdDetail": return orderDetail(in);
            case "uploadAndroid": return upload(files);
            default: throw new Bad("接口不存在: " + name);
        }
    }

    // ---- users ----

    private JsonElement login(Map<String, String> in) {
        String account = need(in, "account");
        String password = need(in, "password");
        User user = null;
        for (User u : users) {
            if (u.account.equals(account)) {
                user = u;
            }
        }
        if (user == null) {
            throw new Bad("账号不存在");
        }
        if (!user.password.equals(password)) {
            throw new Bad("密码错误");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("account", user.account);
        o.addProperty("name", user.name);
        o.addProperty("user_type", user.user_type);
        o.addProperty("tel", user.tel);
        o.addProperty("addr", user.addr);
        o.addProperty("pqarea", user.pqarea);
        o.addProperty("images", user.images);
        return o;
    }

    private JsonElement changePassword(Map<String, String> in) {
        User user = user(in);
        user.password = need(in, "pwd");
        return new JsonPrimitive("密码修改成功");
    }

    private User user(Map<String, String> in) {
        String id = need(in, "userId");
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        throw new Bad("用户不存在");
    }

    /** Type 1 (sales staff) see their own records; type 5 (office staff) see everyone's. */
    private static boolean sees(User user, String ownerId) {
        return user.user_type == 5 || user.id.equals(ownerId);
    }

    // ---- lookups ----

    private JsonElement areaList() {
        JsonArray out = new JsonArray();
        for (Area a : areas) {
            JsonObject o = named(a.id, a.name);
            JsonArray pq = new JsonArray();
            for (Named n : a.pq) {
                pq.add(named(n.id, n.name));
            }
            o.add("pq", pq);
            out.add(o);
        }
        return out;
    }

    private JsonElement salesareaList(Map<String, String> in) {
        JsonArray out = new JsonArray();
        for (String id : user(in).salesareas) {
            Named n = salesarea(id);
            out.add(named(n.id, n.name));
        }
        return out;
    }

    private JsonElement dealerList(Map<String, String> in) {
        JsonArray out = new JsonArray();
        for (String id : user(in).dealers) {
            for (Dealer d : dealers) {
                if (d.id.equals(id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", d.id);
                    o.addProperty("dealerName", d.dealerName);
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** Feeds grouped by category: [{id, name, majorlist:[{majorId, majorProName, majorModel}]}]. */
    private JsonElement feedList(Map<String, String> in) {
        user(in);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (Feed f : feeds) {
            JsonObject group = groups.get(f.categoryId);
            if (group == null) {
                group = named(f.categoryId, f.category);
                group.add("majorlist", new JsonArray());
                groups.put(f.categoryId, group);
            }
            JsonObject o = new JsonObject();
            o.addProperty("majorId", f.id);
            o.addProperty("majorProName", f.name);
            o.addProperty("majorModel", f.model);
            group.getAsJsonArray("majorlist").add(o);
        }
        JsonArray out = new JsonArray();
        for (JsonObject group : groups.values()) {
            out.add(group);
        }
        return out;
    }

    private static JsonArray dictList(List<Dict> list) {
        JsonArray out = new JsonArray();
        for (Dict d : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("value", d.value);
            o.addProperty("label", d.label);
            out.add(o);
        }
        return out;
    }

    /** [{n_types:[...]}, {y_types:[...]}], cattle first. */
    private JsonElement breedList() {
        JsonObject n = new JsonObject();
        n.add("n_types", dictList(breeds.get("n")));
        JsonObject y = new JsonObject();
        y.add("y_types", dictList(breeds.get("y")));
        JsonArray out = new JsonArray();
        out.add(n);
        out.add(y);
        return out;
    }

    private Named salesarea(String id) {
        for (Named n : salesareas) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        throw new Bad("片区不存在");
    }

    private Customer customer(String id) {
        for (Customer c : customers) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new Bad("客户不存在");
    }

    // ---- feed rows ----

    /**
     * Rows come in as feedId_count_unitValue_breedValue_animalCount, and go out as
     * feedId_feedName_count_unitId_unitName[_breedId_breedName_animalCount], joined by ",".
     */
    private String feedRowsOut(String rows, boolean cattle) {
        StringBuilder out = new StringBuilder();
        for (String row : rows.split(",")) {
            if (row.trim().isEmpty()) {
                continue;
            }
            String[] f = row.split("_", -1);
            if (f.length < 3) {
                throw new Bad("饲料数据格式错误: " + row);
            }
            Feed feed = feed(f[0]);
            Dict unit = byValue(units, f[2]);
            if (unit == null) {
                throw new Bad("单位不存在: " + f[2]);
            }
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(feed.id).append('_').append(feed.name).append('_').append(f[1])
                    .append('_').append(unit.id).append('_').append(unit.label);
            Dict breed = f.length > 4 ? byValue(breeds.get(cattle ? "n" : "y"), f[3]) : null;
            if (breed != null) {
                out.append('_').append(breed.id).append('_').append(breed.label).append('_').append(f[4]);
            }
        }
        return out.toString();
    }

    private Feed feed(String id) {
        for (Feed f : feeds) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        throw new Bad("饲料不存在: " + id);
    }

    private static Dict byValue(List<Dict> list, String value) {
        for (Dict d : list) {
            if (d.value.equals(value)) {
                return d;
            }
        }
        return null;
    }

    /** Adds each stage that has rows: its count and its rows; a stage without rows has no key. */
    private void putFeed(JsonObject o, Map<String, String> feed) {
        for (String stage : STAGES) {
            String rows = feed.get(stage + "FeedNum");
            String out = rows == null ? "" : feedRowsOut(rows, stage.startsWith("n"));
            if (!out.isEmpty()) {
                String count = feed.get(stage);
                o.addProperty(stage, count == null || count.isEmpty() ? "0" : count);
                o.addProperty(stage + "FeedNum", out);
            }
        }
    }

    /** Copies the stage counts and rows the request carries, checking the rows on the way. */
    private Map<String, String> feedIn(Map<String, String> in) {
        Map<String, String> feed = new HashMap<>();
        for (String stage : STAGES) {
            String rows = in.get(stage + "FeedNum");
            if (rows != null && !rows.isEmpty()) {
                feedRowsOut(rows, stage.startsWith("n"));
                feed.put(stage + "FeedNum", rows);
                feed.put(stage, in.get(stage) == null ? "" : in.get(stage));
            }
        }
        return feed;
    }

    // ---- customers ----

    private JsonObject customerRow(Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("cusName", c.cusName);
        o.addProperty("cusTel", c.cusTel);
        o.addProperty("cusAddr", c.cusAddr);
        Named area = salesarea(c.areaId);
        o.add("area", named(area.id, area.name));
        o.addProperty("createDate", c.createDate);
        o.addProperty("photos", c.photo == null ? "" : c.photo);
        o.addProperty("cusTrance", c.cusTrance);
        o.addProperty("cusType", c.cusType);
        o.addProperty("cusScale", c.cusScale);
        o.addProperty("card_num", c.card_num);
        o.addProperty("prov_id", c.prov_id);
        o.addProperty("diqu_id", c.diqu_id);
        o.addProperty("dealerId", c.dealerId == null ? "" : c.dealerId);
        if (c.stockInTime != null) {
            JsonObject stockIn = new JsonObject();
            stockIn.addProperty("inTime", c.stockInTime);
            o.add("stockIn", stockIn);
        }
        putFeed(o, c.feed);
        return o;
    }

    /** Newest first, filtered by cusScale, cusType, cusTrance (empty = any) and cusName (contains). */
    private JsonElement cusList(Map<String, String> in) {
        User user = user(in);
        String scale = opt(in, "cusScale"), type = opt(in, "cusType"), trance = opt(in, "cusTrance");
        String name = opt(in, "cusName");
        List<JsonElement> rows = new ArrayList<>();
        for (Customer c : newestFirst(customers)) {
            if (sees(user, c.userId)
                    && (scale.isEmpty() || scale.equals("" + c.cusScale))
                    && (type.isEmpty() || type.equals("" + c.cusType))
                    && (trance.isEmpty() || trance.equals("" + c.cusTrance))
                    && c.cusName.contains(name)) {
                rows.add(customerRow(c));
            }
        }
        JsonObject out = new JsonObject();
        out.add("cusList", page(rows, in));
        out.addProperty("total", rows.size());
        return out;
    }

    private JsonElement cusInsert(Map<String, String> in, List<Upload> files) {
        User user = user(in);
        Customer c = new Customer();
        c.userId = user.id;
        c.cusName = need(in, "cusName");
        c.cusTel = need(in, "cusTel");
        c.cusAddr = need(in, "cusAddr");
        c.card_num = need(in, "card_num");
        c.areaId = salesarea(need(in, "areaId")).id;
        c.cusScale = number(in, "cusScale", 1, 3);
        c.cusType = number(in, "cysType", 1, 2);
        c.prov_id = need(in, "prov_id");
        c.diqu_id = need(in, "diqu_id");
        boolean placeFound = false;
        for (Area a : areas) {
            for (Named n : a.pq) {
                placeFound |= a.id.equals(c.prov_id) && n.id.equals(c.diqu_id);
            }
        }
        if (!placeFound) {
            throw new Bad("归属地不存在");
        }
        c.dealerId = opt(in, "dealerId");
        if (c.cusType == 2 && !user.dealers.contains(c.dealerId)) {
            throw new Bad("请选择配送人");
        }
        c.feed = feedIn(in);
        c.cusTrance = 1;
        c.createDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        c.photo = files.isEmpty() ? "" : store(files.get(0));
        c.id = nextId(customers.stream().map(x -> x.id));
        customers.add(c);
        return new JsonPrimitive("添加成功");
    }

    // ---- visits ----

    /**
     * Type 5: the visits themselves, newest first, each with its customer under "cus".
     * Others: the user's customers, each with its latest visit ("visit", "ftimes").
     */
    private JsonElement visitList(Map<String, String> in) {
        User user = user(in);
        String name = opt(in, "cusName");
        List<JsonElement> rows = new ArrayList<>();
        if (user.user_type == 5) {
            List<Visit> list = new ArrayList<>(visits);
            list.sort(Comparator.comparing((Visit v) -> v.time).thenComparing(v -> Integer.parseInt(v.id)).reversed());
            for (Visit v : list) {
                Customer c = customer(v.cusId);
                if (c.cusName.contains(name)) {
                    rows.add(visitRow(v, c));
                }
            }
        } else {
            for (Customer c : newestFirst(customers)) {
                if (sees(user, c.userId) && c.cusName.contains(name)) {
                    JsonObject o = customerRow(c);
                    o.addProperty("intimes", c.createDate);
                    Visit last = lastVisit(c);
                    o.addProperty("ftimes", last == null ? "" : last.time);
                    if (last != null) {
                        JsonObject visit = new JsonObject();
                        visit.addProperty("id", last.id);
                        visit.addProperty("time", last.time);
                        visit.addProperty("detail", last.detail);
                        o.add("visit", visit);
                    }
                    rows.add(o);
                }
            }
        }
        return page(rows, in);
    }

    private JsonObject visitRow(Visit v, Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        JsonObject cus = new JsonObject();
        cus.addProperty("id", c.id);
        cus.addProperty("cusName", c.cusName);
        cus.addProperty("intimes", c.createDate);
        cus.addProperty("photos", c.photo == null ? "" : c.photo);
        cus.addProperty("cusTel", c.cusTel);
        cus.addProperty("cusAddr", c.cusAddr);
        o.add("cus", cus);
        Named area = salesarea(c.areaId);
        o.add("area", named(area.id, area.name));
        o.addProperty("cusTrance", c.cusTrance);
        o.addProperty("cusType", c.cusType);
        o.addProperty("scale", v.scale);
        o.addProperty("ftimes", v.time);
        o.addProperty("img", String.join("|", v.img) + (v.img.isEmpty() ? "" : "|"));
        o.addProperty("detail", v.detail);
        o.addProperty("userId", v.userId);
        putFeed(o, v.feed);
        return o;
    }

    private Visit lastVisit(Customer c) {
        Visit last = null;
        for (Visit v : visits) {
            if (v.cusId.equals(c.id) && (last == null || v.time.compareTo(last.time) >= 0)) {
                last = v;
            }
        }
        return last;
    }

    /**
     * Records a new visit (detail, stock counts and feed rows, every file part as a photo; visitId
     * is not needed); when it carries feed rows they become the customer's.
     */
    private JsonElement saveVisit(Map<String, String> in, List<Upload> files) {
        User user = user(in);
        Customer c = customer(need(in, "cusId"));
        if (!sees(user, c.userId)) {
            throw new Bad("无权拜访该客户");
        }
        Visit v = new Visit();
        v.cusId = c.id;
        v.userId = user.id;
        v.detail = need(in, "detail");
        v.scale = opt(in, "cusScale").isEmpty() ? c.cusScale : number(in, "cusScale", 1, 3);
        v.feed = feedIn(in);
        v.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        for (Upload f : files) {
            v.img.add(store(f));
        }
        v.id = nextId(visits.stream().map(x -> x.id));
        visits.add(v);
        if (!v.feed.isEmpty()) {
            c.feed = v.feed;
            c.cusScale = v.scale;
        }
        return new JsonPrimitive("提交成功");
    }

    // ---- lost customers ----

    /** Customers with status 2 whose case is open: cus_trance 1 without a reason, 2 with one. */
    private JsonElement lossList(Map<String, String> in) {
        User user = user(in);
        int state = number(in, "cus_trance", 1, 2);
        List<JsonElement> rows = new ArrayList<>();
        for (Customer c : newestFirst(customers)) {
            if (sees(user, c.userId) && c.cusTrance == 2 && !c.lossClosed
                    && c.lossReason.isEmpty() == (state == 1)) {
                JsonObject o = customerRow(c);
                o.addProperty("score", c.lossReason);
                rows.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("cusList", page(rows, in));
        out.addProperty("total", rows.size());
        return out;
    }

    private Customer lostCustomer(Map<String, String> in) {
        User user = user(in);
        Customer c = customer(need(in, "cusId"));
        if (!sees(user, c.userId)) {
            throw new Bad("无权操作该客户");
        }
        if (c.cusTrance != 2 || c.lossClosed) {
            throw new Bad("该客户不在流失处理中");
        }
        return c;
    }

    private JsonElement lossDetail(Map<String, String> in) {
        String reason = need(in, "score");
        lostCustomer(in).lossReason = reason;
        return new JsonPrimitive("流失原因已提交");
    }

    private JsonElement lossStatus(Map<String, String> in) {
        Customer c = lostCustomer(in);
        if (c.lossReason.isEmpty()) {
            throw new Bad("请先提交流失原因");
        }
        c.lossClosed = true;
        return new JsonPrimitive("已确认流失");
    }

    // ---- messages and notices ----

    private JsonElement messageList(Map<String, String> in) {
        User user = user(in);
        List<Message> list = new ArrayList<>(messages);
        list.sort(Comparator.comparing((Message m) -> m.createDate).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (Message m : list) {
            if (m.userId.equals(user.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("mtitle", m.mtitle);
                o.addProperty("content", m.content);
                o.addProperty("createDate", m.createDate);
                rows.add(o);
            }
        }
        return page(rows, in);
    }

    private JsonElement noticeList(Map<String, String> in) {
        User user = user(in);
        List<Notice> list = new ArrayList<>(notices);
        list.sort(Comparator.comparing((Notice n) -> n.createDate).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (Notice n : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("title", n.title);
            o.addProperty("content", n.content);
            o.addProperty("createDate", n.createDate);
            o.addProperty("readFlag", n.readBy.contains(user.id) ? 1 : 0);
            rows.add(o);
        }
        return page(rows, in);
    }

    private JsonElement noticeRead(Map<String, String> in) {
        User user = user(in);
        String id = need(in, "notifyId");
        for (Notice n : notices) {
            if (n.id.equals(id)) {
                if (!n.readBy.contains(user.id)) {
                    n.readBy.add(user.id);
                }
                return new JsonPrimitive("已读");
            }
        }
        throw new Bad("通知不存在");
    }

    // ---- orders ----

    /** ordType 0 gives all orders, any other the orders whose status equals it; newest first. */
    private JsonElement orderList(Map<String, String> in) {
        User user = user(in);
        int type = number(in, "ordType", 0, 4);
        String code = opt(in, "ordCode"), receiver = opt(in, "revicerName");
        List<Order> list = new ArrayList<>(orders);
        list.sort(Comparator.comparing((Order o) -> o.ordTime).reversed());
        List<JsonElement> rows = new ArrayList<>();
        for (Order o : list) {
            if (sees(user, o.userId) && (type == 0 || o.ordStatus == type)
                    && o.ordCode.contains(code) && o.recipients.contains(receiver)) {
                rows.add(orderRow(o));
            }
        }
        return page(rows, in);
    }

    private JsonObject orderRow(Order o) {
        JsonObject row = new JsonObject();
        row.addProperty("ordId", o.ordId);
        row.addProperty("ordCode", o.ordCode);
        row.addProperty("ordStatus", o.ordStatus);
        try {
            row.addProperty("ordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.ordTime).getTime());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        row.addProperty("recipients", o.recipients);
        row.addProperty("iphone", o.iphone);
        row.addProperty("addr", o.addr);
        row.addProperty("ordShippId", o.ordShippId);
        return row;
    }

    /** The order's row plus customer, remark, total and goods lines (goodsName, goodsNum, goodsPrice ...). */
    private JsonElement orderDetail(Map<String, String> in) {
        String id = need(in, "ordId");
        for (Order o : orders) {
            if (o.ordId.equals(id)) {
                JsonObject row = orderRow(o);
                row.addProperty("cusId", o.cusId);
                row.addProperty("cusName", customer(o.cusId).cusName);
                row.addProperty("remark", o.remark == null ? "" : o.remark);
                JsonArray goods = new JsonArray();
                double total = 0;
                for (Item item : o.items) {
                    Feed feed = feed(item.feedId);
                    Dict unit = byValue(units, item.unitValue);
                    double amount = Double.parseDouble(item.num) * Double.parseDouble(item.price);
                    total += amount;
                    JsonObject g = new JsonObject();
                    g.addProperty("goodsId", feed.id);
                    g.addProperty("goodsName", feed.name);
                    g.addProperty("goodsNum", item.num);
                    g.addProperty("goodsUnit", unit == null ? "" : unit.label);
                    g.addProperty("goodsPrice", item.price);
                    g.addProperty("goodsAmount", String.format(Locale.ROOT, "%.2f", amount));
                    goods.add(g);
                }
                row.add("goods", goods);
                row.addProperty("total", String.format(Locale.ROOT, "%.2f", total));
                return row;
            }
        }
        throw new Bad("订单不存在");
    }

    // ---- photos ----

    private JsonElement upload(List<Upload> files) {
        if (files.isEmpty()) {
            throw new Bad("请选择上传文件");
        }
        return new JsonPrimitive(store(files.get(0)));
    }

    /** Keeps an uploaded file and gives the path it is served at. */
    private String store(Upload file) {
        String name = file.fileName == null ? "" : file.fileName;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "/upload/" + (++uploadCount) + ext;
        uploads.put(path, file);
        return path;
    }

    // ---- helpers ----

    private static JsonObject named(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static List<Customer> newestFirst(List<Customer> list) {
        List<Customer> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Customer c) -> Integer.parseInt(c.id)).reversed());
        return sorted;
    }

    private static String nextId(Stream<String> ids) {
        return "" + (ids.mapToInt(Integer::parseInt).max().orElse(0) + 1);
    }

    /** Page p is rows 8p..8p+7; an empty page is refused with "暂无数据". */
    private static JsonArray page(List<JsonElement> rows, Map<String, String> in) {
        int p = number(in, "page", 0, 100000);
        JsonArray out = new JsonArray();
        for (int i = p * PAGE_SIZE; i < Math.min(rows.size(), (p + 1) * PAGE_SIZE); i++) {
            out.add(rows.get(i));
        }
        if (out.size() == 0) {
            throw new Bad("暂无数据");
        }
        return out;
    }

    private static String need(Map<String, String> in, String key) {
        String value = in.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Bad("缺少参数: " + key);
        }
        return value.trim();
    }

    private static String opt(Map<String, String> in, String key) {
        String value = in.get(key);
        return value == null ? "" : value.trim();
    }

    private static int number(Map<String, String> in, String key, int min, int max) {
        String value = need(in, key);
        try {
            int n = Integer.parseInt(value);
            if (n >= min && n <= max) {
                return n;
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal below
        }
        throw new Bad("参数错误: " + key + "=" + value);
    }
}
