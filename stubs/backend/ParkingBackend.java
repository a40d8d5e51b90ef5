/*
 * Stand-in for the parking backend the app talks to: a small HTTP server on 127.0.0.1 that keeps
 * users, park groups, places, orders and feedback in memory, seeded at its start, and answers every
 * path the app posts to in the app's JsonResult envelope {code, msg, data}.
 * Plate recognition is not rebuilt: order/photo reads the plate from a QR code in the photo (zxing).
 * The scan-payment service is not rebuilt either: its stand-in always answers unpaid, so a scan
 * payment fails with a message and changes nothing.
 * Fee rule: 2.00 per started hour of parking, at least one hour.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ParkingBackend {

    static final double FEE_PER_HOUR = 2.00;
    static final String COMPANY = "城市停车管理服务有限公司";
    static final List<String> PATHS = Arrays.asList("user/login", "user/index", "user/work", "user/fee",
            "user/nocharge", "user/placeMonitor", "user/moneyMonitor", "user/feedbackType", "user/feedback",
            "user/edit", "user/print", "park/group", "park/place", "park/noPay", "park/order", "order/place",
            "order/noPay", "order/in", "order/out", "order/photo", "payment/config", "payment/getCarFee",
            "payment/index");

    static final class User {
        int id, type, work;
        String username, pwd, nickname;
        List<Integer> groups = new ArrayList<Integer>();
    }

    static final class Group {
        int id;
        String title;
    }

    static final class Place {
        int id, groupId;
        String title;
    }

    static final class Order {
        int id, placeId, payType, payerId;
        String plate, inImg = "";
        long inTime, outTime;
        double fee;
        boolean paid;

        boolean open() {
            return outTime == 0;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final List<Group> groups = new ArrayList<Group>();
    private final List<Place> places = new ArrayList<Place>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Map<String, Object>> feedbackTypes = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    private final int requestedPort;
    private HttpServer server;
    private File imageDir;

    public ParkingBackend(int port) {
        requestedPort = port;
        seed();
    }

    public static void main(String[] args) throws IOException {
        ParkingBackend backend = new ParkingBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("Parking backend stand-in on http://127.0.0.1:" + backend.getPort() + "/");
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    private void seed() {
        addUser("zhangsan", "123456", "张三", 1, 1, 2);
        addUser("lisi", "123456", "李四", 2);
        String[][] layout = {{"A区", "A", "5"}, {"B区", "B", "4"}, {"C区", "C", "6"}};
        for (String[] row : layout) {
            Group group = new Group();
            group.id = groups.size() + 1;
            group.title = row[0];
            groups.add(group);
            for (int i = 1; i <= Integer.parseInt(row[2]); i++) {
                Place place = new Place();
                place.id = places.size() + 1;
                place.groupId = group.id;
                place.title = String.format("%s%02d", row[1], i);
                places.add(place);
            }
        }
        String[] types = {"违章停车", "设备故障", "收费员缺岗", "其他"};
        for (int i = 0; i < types.length; i++) {
            feedbackTypes.add(map("id", i + 1, "name", types[i]));
        }
        long now = System.currentTimeMillis();
        long hour = 3600000L;
        Order unpaid = addOrder(6, "京B66666", now - 26 * hour);
        close(unpaid, now - 23 * hour);
        Order paid = addOrder(2, "京B66666", now - 50 * hour);
        close(paid, now - 48 * hour - hour / 2);
        paid.paid = true;
        paid.payType = 2;
        paid.payerId = 1;
    }

    private void addUser(String username, String pwd, String nickname, int type, Integer... groupIds) {
        User user = new User();
        user.id = users.size() + 1;
        user.username = username;
        user.pwd = pwd;
        user.nickname = nickname;
        user.type = type;
        user.groups.addAll(Arrays.asList(groupIds));
        users.add(user);
    }

    private Order addOrder(int placeId, String plate, long inTime) {
        Order order = new Order();
        order.id = orders.size() + 1;
        order.placeId = placeId;
        order.plate = plate;
        order.inTime = inTime;
        orders.add(order);
        return order;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Form form = Form.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body,
                exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, Object> reply;
        synchronized (this) {
            reply = dispatch(path, form);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, Object> dispatch(String path, Form form) {
        if (!PATHS.contains(path)) {
            return fail("unknown");
        }
        if (path.equals("user/login")) {
            return login(form);
        }
        if (path.equals("payment/config")) {
            return ok(Arrays.asList(map("id", 1, "title", "扫码支付", "picurl", ""),
                    map("id", 2, "title", "现金支付", "picurl", "")));
        }
        User user = tokens.get(form.get("token"));
        if (user == null) {
            return result(-1, "登录超时", null);
        }
        switch (path) {
            case "user/index":
                return index(user);
            case "user/work":
                user.work = user.work == 1 ? 0 : 1;
                return ok(map("work_status", user.work));
            case "user/fee":
                return fee(user);
            case "user/nocharge":
                return noCharge();
            case "user/placeMonitor":
                return placeMonitor();
            case "user/moneyMonitor":
                return moneyMonitor();
            case "user/feedbackType":
                return ok(feedbackTypes);
            case "user/feedback":
                return feedback(user, form);
            case "user/edit":
                if (form.get("pwd").isEmpty()) {
                    return fail("密码不能为空");
                }
                user.pwd = form.get("pwd");
                return result(1, "修改成功", null);
            case "user/print":
                return print(form.get("order_ids"));
            case "park/group":
                return parkGroups();
            case "park/place":
                return parkPlaces(form.getInt("id"));
            case "park/noPay":
                return ok(map("status", unpaidOf(form.get("plateber")).isEmpty() ? 1 : 2));
            case "park/order": {
                Order order = order(form.getInt("order_id"));
                return order == null ? fail("订单不存在") : ok(orderEntity(order));
            }
            case "order/place":
                return placeInfo(form.getInt("id"));
            case "order/noPay":
                return noPayOrders(form.get("plateber"), form.getInt("order_type"));
            case "order/in":
                return carIn(form);
            case "order/out":
                return carOut(form.getInt("order_id"));
            case "order/photo":
                return photo(form);
            case "payment/getCarFee": {
                Order order = order(form.getInt("order_id"));
                if (order == null) {
                    return fail("订单不存在");
                }
                return ok(map("fee", round(currentFee(order) + form.getDouble("no_pay_money"))));
            }
            default:
                return pay(user, form);
        }
    }

    private Map<String, Object> login(Form form) {
        for (User user : users) {
            if (user.username.equals(form.get("username"))) {
                if (!user.pwd.equals(form.get("pwd"))) {
                    return fail("密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return ok(map("user_type", user.type, "username", user.username, "token", token));
            }
        }
        return fail("用户不存在");
    }

    private Map<String, Object> index(User user) {
        int in = 0, pay = 0, noPay = 0;
        for (Place place : places) {
            if (openOrderAt(place.id) != null) {
                in++;
            }
        }
        for (Order order : orders) {
            if (order.paid) {
                pay++;
            } else if (!order.open()) {
                noPay++;
            }
        }
        return ok(map("work_status", user.work, "pay", pay, "no_pay", noPay, "car_total", places.size(),
                "car_free", places.size() - in, "car_in", in));
    }

    private Map<String, Object> fee(User user) {
        double online = 0, offline = 0;
        for (Order order : orders) {
            if (order.paid && order.payerId == user.id) {
                if (order.payType == 1) {
                    online += order.fee;
                } else {
                    offline += order.fee;
                }
            }
        }
        return ok(map("online_money", money(online), "offline_money", money(offline),
                "usemoney", money(online + offline)));
    }

    private Map<String, Object> noCharge() {
        List<Object> list = new ArrayList<Object>();
        for (Group group : groups) {
            String nickname = "";
            for (User user : users) {
                if (user.type == 1 && user.work == 1 && user.groups.contains(group.id)) {
                    nickname = user.nickname;
                }
            }
            list.add(map("title", group.title, "nickname", nickname));
        }
        return ok(list);
    }

    private Map<String, Object> placeMonitor() {
        List<Object> list = new ArrayList<Object>();
        for (Group group : groups) {
            int total = 0, busy = 0;
            for (Place place : places) {
                if (place.groupId == group.id) {
                    total++;
                    if (openOrderAt(place.id) != null) {
                        busy++;
                    }
                }
            }
            list.add(map("id", group.id, "title", group.title, "work_place", busy, "fee_place", total - busy,
                    "total_place", total));
        }
        return ok(list);
    }

    private Map<String, Object> moneyMonitor() {
        List<Object> list = new ArrayList<Object>();
        for (Group group : groups) {
            double online = 0, offline = 0, unpaid = 0;
            for (Order order : orders) {
                if (place(order.placeId).groupId != group.id || order.open()) {
                    continue;
                }
                if (!order.paid) {
                    unpaid += order.fee;
                } else if (order.payType == 1) {
                    online += order.fee;
                } else {
                    offline += order.fee;
                }
            }
            list.add(map("usemoney", money(online + offline), "online_money", money(online),
                    "offline_money", money(offline), "unpaid_money", money(unpaid), "title", group.title,
                    "park_group_id", group.id));
        }
        return ok(list);
    }

    private Map<String, Object> feedback(User user, Form form) {
        List<Form.Part> files = form.files.get("file[]");
        feedbacks.add(map("user", user.username, "type", form.getInt("type"),
                "park_group_id", form.getInt("park_group_id"), "timelen", form.get("timelen"),
                "content", form.get("content"), "files", files == null ? 0 : files.size()));
        return result(1, "提交成功", null);
    }

    private Map<String, Object> parkGroups() {
        List<Object> list = new ArrayList<Object>();
        for (Group group : groups) {
            list.add(map("id", group.id, "title", group.title));
        }
        return ok(list);
    }

    private Map<String, Object> parkPlaces(int groupId) {
        List<Object> list = new ArrayList<Object>();
        for (Place place : places) {
            if (place.groupId != groupId) {
                continue;
            }
            Order order = openOrderAt(place.id);
            int nb = order == null ? 0 : unpaidOf(order.plate).isEmpty() ? 1 : 2;
            list.add(map("id", place.id, "title", place.title, "plateber", order == null ? "" : order.plate,
                    "nb_status", nb, "park_status", order == null ? 0 : 1));
        }
        return ok(list);
    }

    private Map<String, Object> placeInfo(int placeId) {
        Place place = place(placeId);
        if (place == null) {
            return fail("车位不存在");
        }
        Order order = openOrderAt(placeId);
        if (order != null) {
            return ok(orderEntity(order));
        }
        return ok(map("park_place_id", place.id, "title", place.title, "address", address(place),
                "park_status", 0));
    }

    private Map<String, Object> noPayOrders(String plate, int orderType) {
        Order open = null;
        List<Object> list = new ArrayList<Object>();
        List<Order> newestFirst = new ArrayList<Order>(orders);
        Collections.reverse(newestFirst);
        for (Order order : newestFirst) {
            if (!plate.isEmpty() && !order.plate.equals(plate)) {
                continue;
            }
            if (order.open()) {
                if (!plate.isEmpty()) {
                    open = order;
                }
            } else if (order.paid == (orderType == 2)) {
                list.add(orderEntity(order));
            }
        }
        if (open == null && list.isEmpty()) {
            return ok(null);
        }
        return ok(map("pay", open == null ? null : orderEntity(open), "nopay", list));
    }

    private Map<String, Object> carIn(Form form) {
        Place place = place(form.getInt("park_place_id"));
        String plate = form.get("plateber");
        if (place == null) {
            return fail("车位不存在");
        }
        if (plate.isEmpty()) {
            return fail("车牌号不能为空");
        }
        if (openOrderAt(place.id) != null) {
            return fail("该车位已有车辆");
        }
        if (openOrderOf(plate) != null) {
            return fail("该车辆已在场内");
        }
        Order order = addOrder(place.id, plate, System.currentTimeMillis());
        Form.Part file = form.file("file");
        if (file != null) {
            order.inImg = saveImage("in_" + order.id + ".jpg", file.data);
        }
        return ok(printer("停车入场凭证",
                Arrays.asList("车牌号：" + plate, "泊位：" + address(place), "入场时间：" + time(order.inTime)),
                null, Arrays.asList("收费标准：" + money(FEE_PER_HOUR) + "元/小时，不足1小时按1小时计"),
                "请妥善保管此凭证\\n离场时请主动缴费"));
    }

    private Map<String, Object> carOut(int orderId) {
        Order order = order(orderId);
        if (order == null || !order.open()) {
            return fail("订单不存在或车辆已离场");
        }
        close(order, System.currentTimeMillis());
        Place place = place(order.placeId);
        return ok(printer("停车离场凭证",
                Arrays.asList("车牌号：" + order.plate, "泊位：" + address(place), "入场时间：" + time(order.inTime),
                        "离场时间：" + time(order.outTime)),
                null, Arrays.asList("停车费用：" + money(order.fee) + "元", "状态：未缴费"),
                "本次停车费用未缴纳\\n请尽快补缴"));
    }

    private Map<String, Object> print(String orderIds) {
        List<List<String>> rows = new ArrayList<List<String>>();
        double total = 0;
        String plate = "";
        for (Order order : orders(orderIds)) {
            plate = order.plate;
            total += currentFee(order);
            rows.add(Arrays.asList(address(place(order.placeId)) + "  " + order.plate, "入场：" + time(order.inTime),
                    "离场：" + (order.open() ? "" : time(order.outTime)), "金额：" + money(currentFee(order)) + "元"));
        }
        if (rows.isEmpty()) {
            return fail("订单不存在");
        }
        return ok(printer("停车缴费凭证",
                Arrays.asList("车牌号：" + plate, "打印时间：" + time(System.currentTimeMillis())),
                rows, Arrays.asList("合计：" + money(total) + "元"), "谢谢惠顾\\n祝您一路平安"));
    }

    private Map<String, Object> photo(Form form) {
        Form.Part file = form.file("file");
        byte[] image = file != null ? file.data : null;
        if (image == null && !form.get("base64").isEmpty()) {
            try {
                image = Base64.getMimeDecoder().decode(form.get("base64"));
            } catch (IllegalArgumentException e) {
                image = null;
            }
        }
        String plate = image == null ? "" : readQrCode(image);
        Order open = plate.isEmpty() ? null : openOrderOf(plate);
        return ok(map("id", open == null ? 0 : open.placeId, "type", form.get("type"), "plateber", plate));
    }

    private Map<String, Object> pay(User user, Form form) {
        int type = form.getInt("type");
        List<Order> toPay = new ArrayList<Order>();
        Order current = null;
        if (type == 1) {
            current = order(form.getInt("order_id"));
            if (current == null || current.paid) {
                return fail("订单不存在或已支付");
            }
            toPay.add(current);
            if (form.getInt("is_nopay") == 1) {
                for (Order order : unpaidOf(current.plate)) {
                    if (order != current) {
                        toPay.add(order);
                    }
                }
            }
        } else {
            for (Order order : orders(form.get("order_ids"))) {
                if (!order.paid && !order.open()) {
                    toPay.add(order);
                }
            }
            if (toPay.isEmpty()) {
                return fail("没有待支付的订单");
            }
        }
        int payType = form.getInt("pay_type");
        if (payType != 2) {
            return fail("支付失败：付款码未支付");
        }
        if (current != null && current.open()) {
            close(current, System.currentTimeMillis());
        }
        double total = 0;
        StringBuilder ids = new StringBuilder();
        for (Order order : toPay) {
            order.paid = true;
            order.payType = payType;
            order.payerId = user.id;
            total += order.fee;
            ids.append(ids.length() == 0 ? "" : ",").append(order.id);
        }
        return result(1, "支付成功", map("fee", round(total), "order_ids", ids.toString()));
    }

    private Map<String, Object> orderEntity(Order order) {
        Place place = place(order.placeId);
        double unpaid = 0;
        List<Order> unpaidOrders = unpaidOf(order.plate);
        for (Order other : unpaidOrders) {
            unpaid += other.fee;
        }
        return map("address", address(place), "order_id", order.id, "title", place.title,
                "park_place_id", place.id, "park_status", order.open() ? 1 : 0, "plateber", order.plate,
                "in_time", time(order.inTime), "out_time", order.open() ? "" : time(order.outTime),
                "money", round(currentFee(order)), "in_img", order.inImg, "out_img", "",
                "no_pay_count", unpaidOrders.size(), "no_pay", !order.open() && !order.paid ? 1 : 0,
                "no_pay_money", round(unpaid));
    }

    private Map<String, Object> printer(String title, List<String> header, List<List<String>> list,
                                        List<String> content, String bottom) {
        return map("title", title, "header", header, "list", list, "content", content, "bottom", bottom,
                "comp", COMPANY);
    }

    private String readQrCode(byte[] image) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img == null) {
                return "";
            }
            int width = img.getWidth(), height = img.getHeight();
            int[] pixels = img.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(bitmap, hints).getText().trim();
        } catch (Exception e) {
            return "";
        }
    }

    private String saveImage(String name, byte[] data) {
        try {
            if (imageDir == null) {
                imageDir = Files.createTempDirectory("parking-backend").toFile();
            }
            File file = new File(imageDir, name);
            Files.write(file.toPath(), data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    private void close(Order order, long outTime) {
        order.outTime = outTime;
        order.fee = feeFor(order.inTime, outTime);
    }

    static double feeFor(long inTime, long outTime) {
        long hours = Math.max(1, (outTime - inTime + 3599999L) / 3600000L);
        return FEE_PER_HOUR * hours;
    }

    private double currentFee(Order order) {
        return order.open() ? feeFor(order.inTime, System.currentTimeMillis()) : order.fee;
    }

    private Place place(int id) {
        for (Place place : places) {
            if (place.id == id) {
                return place;
            }
        }
        return null;
    }

    private Order order(int id) {
        return id >= 1 && id <= orders.size() ? orders.get(id - 1) : null;
    }

    private List<Order> orders(String ids) {
        List<Order> list = new ArrayList<Order>();
        for (String id : ids.split(",")) {
            try {
                Order order = order(Integer.parseInt(id.trim()));
                if (order != null && !list.contains(order)) {
                    list.add(order);
                }
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return list;
    }

    private Order openOrderAt(int placeId) {
        for (Order order : orders) {
            if (order.open() && order.placeId == placeId) {
                return order;
            }
        }
        return null;
    }

    private Order openOrderOf(String plate) {
        for (Order order : orders) {
            if (order.open() && order.plate.equals(plate)) {
                return order;
            }
        }
        return null;
    }

    private List<Order> unpaidOf(String plate) {
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders) {
            if (!order.open() && !order.paid && order.plate.equals(plate)) {
                list.add(order);
            }
        }
        return list;
    }

    private String address(Place place) {
        for (Group group : groups) {
            if (group.id == place.groupId) {
                return group.title + place.title;
            }
        }
        return place.title;
    }

    private String time(long millis) {
        return timeFormat.format(new Date(millis));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return result(1, "操作成功", data);
    }

    private static Map<String, Object> fail(String msg) {
        return result(0, msg, null);
    }
}
