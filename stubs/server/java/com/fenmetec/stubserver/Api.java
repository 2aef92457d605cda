// Stand-in for the app's backend, for tests and manual runs: every endpoint the app calls,
// answered from data.json plus per-device state kept in memory (search history, collections,
// browse history, compare set) and the stored submissions. Routes by path only.
package com.fenmetec.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmetec.stubserver.Data.Filter;
import com.fenmetec.stubserver.StubServer.ApiError;
import com.fenmetec.stubserver.StubServer.Part;
import com.fenmetec.stubserver.StubServer.Req;
import com.fenmetec.stubserver.StubServer.Resp;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.fenmetec.stubserver.Data.num;
import static com.fenmetec.stubserver.Data.obj;
import static com.fenmetec.stubserver.Data.s;

final class Api {
    static final int PAGE = 10;
    static final int COMPARE_MAX = 3;
    static final String APK = "test/android/officeb-degbug-3.1.81.apk";

    private final Data data;
    private final Map<String, LinkedList<String>> recent = new HashMap<>(), browsed = new HashMap<>(),
            compare = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> collected = new HashMap<>();
    private final Map<String, Integer> searchCount = new HashMap<>();
    private final Map<String, List<JSONObject>> stored = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>(), images = new HashMap<>();

    Api(Data data) {
        this.data = data;
    }

    synchronized int count(String kind) {
        List<JSONObject> l = stored.get(kind);
        return l == null ? 0 : l.size();
    }

    synchronized JSONObject last(String kind) {
        List<JSONObject> l = stored.get(kind);
        return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
    }

    synchronized Resp handle(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("img/")) return image(p.substring(4));
        if (p.startsWith("files/")) return uploaded(p.substring(6));
        if (p.startsWith("detail/")) return page(r, p.substring(7));
        if (p.endsWith("mini-qrcode/number-qrcode")) return ok(qr(r));
        if (p.equals(APK)) return new Resp(200, "application/vnd.android.package-archive", apk());
        if (p.equals("upload") || (p.isEmpty() && !r.files.isEmpty())) return upload(r);
        Object out;
        switch (p) {
            // relative-path calls (new flow)
            case "config/get": out = configGet(r); break;
            case "filter/config": out = filterConfig(r); break;
            case "city/get": out = cityGet(r); break;
            case "city/related": out = cityRelated(r); break;
            case "recommend/house": out = recommendHouse(r); break;
            case "house/list": out = isNewList(r) ? houseList(r) : houseListLegacy(r); break;
            case "search/history": out = searchHistory(r); break;
            case "search/clear": list(recent, r.device()).clear(); out = searchHistory(r); break;
            case "search/main": out = searchMain(r); break;
            case "browse/list": out = savedList(r, list(browsed, r.device())); break;
            case "collection/list": out = savedList(r, newestFirst(collectedBy(r.device()))); break;
            case "browse/delete": out = browseDelete(r); break;
            case "make/collection": out = makeCollection(r); break;
            case "entrust/house": out = entrust(r); break;
            case "put/house": out = putHouse(r); break;
            case "get/share-info": out = shareInfo(r); break;
            // older form posts (legacy flow)
            case "config/index": out = configIndex(r); break;
            case "united-work/entry": out = unitedEntry(r); break;
            case "united-work/list": out = unitedList(r); break;
            case "building/list": out = buildingList(r); break;
            case "platform/share": out = platformShare(r); break;
            case "comparison/add": return compareAdd(r);
            case "comparison/list": out = compareList(r); break;
            case "comparison/del": out = compareDel(r); break;
            case "config/area": out = configArea(r); break;
            case "config/preference": out = idNames(data.features); break;
            case "budget/range": out = budgetRange(r); break;
            case "recommend/business": out = recommendBusiness(r); break;
            case "log/add": out = logAdd(r); break;
            default:
                return new Resp(404, "application/json; charset=utf-8", JSON.toJSONString(
                        StubServer.envelope("1", "unknown path /" + p + "/", "")).getBytes(StandardCharsets.UTF_8));
        }
        return ok(out);
    }

    private static Resp ok(Object out) {
        return Resp.json(StubServer.envelope("0", "", out));
    }

    // ---- shared helpers ------------------------------------------------------------------------

    private static <T> LinkedList<T> list(Map<String, LinkedList<T>> m, String key) {
        LinkedList<T> l = m.get(key);
        if (l == null) m.put(key, l = new LinkedList<>());
        return l;
    }

    private LinkedHashSet<String> collectedBy(String device) {
        LinkedHashSet<String> set = collected.get(device);
        if (set == null) collected.put(device, set = new LinkedHashSet<>());
        return set;
    }

    private static List<String> newestFirst(LinkedHashSet<String> set) {
        List<String> l = new ArrayList<>(set);
        Collections.reverse(l);
        return l;
    }

    private boolean isCollected(String device, String id) {
        return collectedBy(device).contains(id);
    }

    private static ApiError unknown(String what, String id) {
        return new ApiError("1", "unknown " + what + " id: " + id);
    }

    private static JSONObject need(Map<String, JSONObject> m, String id, String what) {
        JSONObject o = m.get(id);
        if (o == null) throw unknown(what, id);
        return o;
    }

    private static String blankToNull(String v) {
        return v == null || v.trim().isEmpty() || v.trim().equals("null") ? null : v.trim();
    }

    private static int intOr(String v, int dflt) {
        Double d = num(v);
        return d == null ? dflt : d.intValue();
    }

    private static JSONObject jsonParam(Req r, String key) {
        String v = r.p(key);
        if (v == null || v.isEmpty()) return new JSONObject();
        try {
            JSONObject o = JSON.parseObject(v);
            return o == null ? new JSONObject() : o;
        } catch (RuntimeException e) {
            throw new ApiError("1", "parameter " + key + " is not a JSON object");
        }
    }

    /** Explicit city_id, else header city-id, else the first city; "0" means none chosen. */
    private JSONObject city(Req r) {
        String id = r.s("city_id");
        if (id.isEmpty()) id = r.header("city-id");
        if (id.isEmpty() || id.equals("0")) return data.cities.get(0);
        return need(data.city, id, "city");
    }

    /** City of the given street (business area) or district, else of the request. */
    private String cityFor(Req r, String districtId, String streetId) {
        if (streetId != null) return s(need(data.business, streetId, "street"), "city");
        if (districtId != null) return s(need(data.district, districtId, "district"), "city");
        return s(city(r), "id");
    }

    private static JSONArray idNames(List<JSONObject> items) {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) a.add(idName(s(o, "id"), s(o, "name")));
        return a;
    }

    private static JSONObject idName(String id, String name) {
        JSONObject o = obj("id", id, "name", name);
        return o;
    }

    private List<JSONObject> children(Map<String, JSONObject> m, String key, String parentId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : m.values()) if (s(o, key).equals(parentId)) out.add(o);
        return out;
    }

    private List<JSONObject> articles(String cityId, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : data.articles)
            if (s(a, "kind").equals(kind) && (s(a, "city").isEmpty() || s(a, "city").equals(cityId))) out.add(a);
        return out;
    }

    private static String articleUrl(String base, JSONObject a) {
        return base + "detail/article/" + s(a, "id");
    }

    private Object itemById(String id) {
        return data.listing.containsKey(id) ? data.listing.get(id) : data.building.get(id);
    }

    private String kindOfItem(String id) {
        return data.listing.containsKey(id) ? s(data.listing.get(id), "kind") : "building";
    }

    private static JSONObject counted(int n) {
        JSONObject o = new JSONObject(true);
        o.put("count", n);
        return o;
    }

    private int store(String kind, JSONObject record) {
        List<JSONObject> l = stored.get(kind);
        if (l == null) stored.put(kind, l = new ArrayList<>());
        l.add(record);
        return l.size();
    }

    private static <T> List<T> slice(List<T> all, int from, int size) {
        if (from < 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- config, cities, home ---------------------------------------------------------------------

    private JSONObject configGet(Req r) {
        JSONObject c = city(r);
        JSONObject o = obj("token", token(r.device()), "price_type", data.cityPriceType(s(c, "id")));
        JSONObject adv = new JSONObject(true);
        List<JSONObject> boot = articles(s(c, "id"), "boot");
        adv.put("detail_url", boot.isEmpty() ? "" : articleUrl(r.base(), boot.get(0)));
        adv.put("picture_url", boot.isEmpty() ? "" : Data.img(r.base(), s(boot.get(0), "id")));
        o.put("boot_advertisements", adv);
        return o;
    }

    private String token(String device) {
        String t = tokens.get(device);
        if (t == null) tokens.put(device, t = UUID.randomUUID().toString().replace("-", ""));
        return t;
    }

    private JSONObject filterConfig(Req r) {
        String cityId = s(city(r), "id");
        JSONObject o = obj("brand", idNames(brandsIn(cityId)), "feature", idNames(data.features));
        return o;
    }

    private List<JSONObject> brandsIn(String cityId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : data.brands)
            for (JSONObject l : data.listings)
                if (s(l, "city").equals(cityId) && s(l, "brand").equals(s(b, "id"))) {
                    out.add(b);
                    break;
                }
        return out;
    }

    private JSONArray cityGet(Req r) {
        String type = r.s("type");
        if (type.isEmpty()) return cityList();
        switch (type) {
            case "1": {
                String line = blankToNull(r.p("subway_id"));
                if (line != null) return idNames(children(data.station, "line", s(need(data.line, line, "subway"), "id")));
                return idNames(children(data.line, "city", s(city(r), "id")));
            }
            case "2": {
                String district = blankToNull(r.p("district_id"));
                if (district != null) return idNames(children(data.business, "district", s(need(data.district, district, "district"), "id")));
                if (r.has("city_id") && r.s("city_id").isEmpty()) return cityList();
                return idNames(children(data.district, "city", s(city(r), "id")));
            }
            case "3": {
                String district = blankToNull(r.p("district_id"));
                if (district == null) throw new ApiError("1", "district_id is required");
                return idNames(children(data.business, "district", s(need(data.district, district, "district"), "id")));
            }
            default:
                throw new ApiError("1", "unknown type: " + type);
        }
    }

    private JSONArray cityList() {
        JSONArray a = new JSONArray();
        for (JSONObject c : data.cities) {
            JSONObject o = idName(s(c, "id"), s(c, "name"));
            o.put("e_name", s(c, "e_name"));
            a.add(o);
        }
        return a;
    }

    private int listingCount(String key, String id) {
        int n = 0;
        for (JSONObject l : data.listings) if (s(data.bld(l), key).equals(id)) n++;
        return n;
    }

    private List<JSONObject> byListingCount(List<JSONObject> places, final String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : places) if (listingCount(key, s(o, "id")) > 0) out.add(o);
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return listingCount(key, s(b, "id")) - listingCount(key, s(a, "id"));
            }
        });
        return out;
    }

    private JSONObject cityRelated(Req r) {
        String cityId = s(city(r), "id"), base = r.base();
        JSONObject o = new JSONObject(true);
        JSONArray banners = new JSONArray();
        for (JSONObject a : articles(cityId, "banner")) {
            JSONObject b = obj("url", Data.img(base, s(a, "id")), "detail", articleUrl(base, a));
            banners.add(b);
        }
        o.put("banners", banners);
        JSONArray hotArea = new JSONArray();
        for (JSONObject d : slice(byListingCount(children(data.district, "city", cityId), "district"), 0, 10)) {
            JSONObject h = idName(s(d, "id"), s(d, "name"));
            h.put("district_id", s(d, "id"));
            hotArea.add(h);
        }
        o.put("hot_area", hotArea);
        JSONArray hotBiz = new JSONArray();
        for (JSONObject b : slice(byListingCount(children(data.business, "city", cityId), "business"), 0, 6)) {
            JSONObject h = obj("name", s(b, "name"), "bussiness_id", s(b, "id"), "district_id", s(b, "district"),
                    "business", s(b, "name"), "url", Data.img(base, "biz" + s(b, "id")));
            hotBiz.add(h);
        }
        o.put("hot_bussiness", hotBiz);
        JSONArray ads = new JSONArray();
        for (JSONObject a : articles(cityId, "ad")) {
            JSONObject m = obj("url", Data.img(base, s(a, "id")), "detail", articleUrl(base, a),
                    "advertise_id", s(a, "id"));
            ads.add(m);
        }
        o.put("main_advertising", ads);
        JSONArray brands = new JSONArray();
        for (JSONObject b : brandsIn(cityId)) {
            JSONObject m = obj("title", s(b, "name"), "url_background", Data.img(base, "brand" + s(b, "id")),
                    "brand_id", s(b, "id"));
            brands.add(m);
        }
        o.put("famous_brand", brands);
        JSONArray find = new JSONArray();
        for (JSONObject a : slice(articles(cityId, "find"), 0, 4)) {
            JSONObject f = articleRef(base, a);
            f.put("pic", Data.img(base, s(a, "id")));
            find.add(f);
        }
        o.put("find_house", find);
        JSONObject news = new JSONObject(true);
        JSONArray items = new JSONArray(), tags = new JSONArray();
        for (JSONObject a : slice(newsOf(cityId), 0, 5)) items.add(articleRef(base, a));
        for (JSONObject a : slice(articles(cityId, "tag"), 0, 4)) tags.add(articleRef(base, a));
        news.put("list", items);
        news.put("tags", tags);
        news.put("more_url", base + "detail/news?city=" + cityId);
        o.put("news", news);
        return o;
    }

    private List<JSONObject> newsOf(String cityId) {
        List<JSONObject> l = articles(cityId, "news");
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return s(b, "date").compareTo(s(a, "date"));
            }
        });
        return l;
    }

    private static JSONObject articleRef(String base, JSONObject a) {
        JSONObject f = obj("title", s(a, "title"), "date", s(a, "date"), "url", articleUrl(base, a));
        return f;
    }

    private JSONArray recommendHouse(Req r) {
        Filter f = new Filter();
        f.cityId = s(city(r), "id");
        f.kind = "office";
        List<JSONObject> ls = byHot(data.select(f));
        JSONArray a = new JSONArray();
        for (JSONObject l : slice(ls, 0, 6)) a.add(data.houseV2(l, r.base(), isCollected(r.device(), s(l, "id"))));
        return a;
    }

    private static List<JSONObject> byHot(List<JSONObject> ls) {
        Collections.sort(ls, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("hot") - a.getIntValue("hot");
            }
        });
        return ls;
    }

    // ---- house list, new contract -------------------------------------------------------------------

    private static boolean isNewList(Req r) {
        for (String k : new String[]{"list_type", "place", "area", "price", "more", "sort_type", "search_text"})
            if (r.has(k)) return true;
        return false;
    }

    private static final class Row {
        JSONObject bean;
        double price, hot;
        int order;
    }

    private Object houseList(Req r) {
        String cityId = s(city(r), "id"), base = r.base(), device = r.device();
        String kind = Data.kindOfCode(r.s("list_type"));
        boolean buildings = kind.equals("building");
        Filter f = new Filter();
        f.cityId = cityId;
        f.kind = buildings ? "office" : kind;
        JSONObject place = jsonParam(r, "place");
        f.districtId = blankToNull(place.getString("district_id"));
        f.businessId = blankToNull(place.getString("business_id"));
        f.lineId = blankToNull(place.getString("subway_id"));
        f.stationId = blankToNull(place.getString("subway_station_id"));
        f.lat = num(place.getString("lat"));
        f.lon = num(place.getString("lon"));
        JSONObject area = jsonParam(r, "area");
        f.areaMin = num(area.getString("area_min"));
        f.areaMax = num(area.getString("area_max"));
        JSONObject price = jsonParam(r, "price");
        f.totalPrice = "2".equals(price.getString("price_type"));
        f.priceMin = num(price.getString("price_min"));
        f.priceMax = num(price.getString("price_max"));
        JSONObject more = jsonParam(r, "more");
        f.decorations = Data.ids(more.getString("decoration_id"));
        f.brands = Data.ids(more.getString("brand_id"));
        f.features = Data.ids(more.getString("feature_id"));
        f.video = "1".equals(more.getString("video"));
        f.panorama = "1".equals(more.getString("panorama"));
        String text = r.s("search_text");
        f.text = text;
        int page = Math.max(1, intOr(r.s("page_id"), 1));
        if (!text.isEmpty() && page == 1) recordSearch(device, text);

        List<JSONObject> units = data.select(f);
        List<Row> rows = new ArrayList<>();
        if (buildings) {
            Map<String, List<JSONObject>> byBuilding = new LinkedHashMap<>();
            for (JSONObject l : units) {
                List<JSONObject> g = byBuilding.get(s(l, "building"));
                if (g == null) byBuilding.put(s(l, "building"), g = new ArrayList<>());
                g.add(l);
            }
            for (Map.Entry<String, List<JSONObject>> e : byBuilding.entrySet()) {
                Row row = new Row();
                row.bean = data.buildingRowV2(data.building.get(e.getKey()), e.getValue(), base, isCollected(device, e.getKey()));
                row.price = Double.MAX_VALUE;
                for (JSONObject l : e.getValue()) {
                    row.price = Math.min(row.price, data.unitPrice(l));
                    row.hot += l.getIntValue("hot");
                }
                rows.add(row);
            }
        } else {
            for (JSONObject l : units) {
                Row row = new Row();
                row.bean = data.houseV2(l, base, isCollected(device, s(l, "id")));
                row.price = data.unitPrice(l);
                row.hot = l.getIntValue("hot");
                rows.add(row);
            }
        }
        for (int i = 0; i < rows.size(); i++) rows.get(i).order = i;
        final String sort = r.s("sort_type");
        Collections.sort(rows, new Comparator<Row>() {
            public int compare(Row a, Row b) {
                switch (sort) {
                    case "1": return Double.compare(b.hot, a.hot);
                    case "2": return Double.compare(a.price, b.price);
                    case "3": return Double.compare(b.price, a.price);
                    default: return a.order - b.order;
                }
            }
        });

        JSONObject building = new JSONObject(true), adviser = new JSONObject(true);
        JSONObject matched = text.isEmpty() ? null : buildingNamed(cityId, text);
        if (matched != null) {
            List<JSONObject> own = data.unitsOf(matched, f.kind);
            JSONObject summary = data.buildingRowV2(matched, own.isEmpty() ? data.unitsOf(matched, null) : own, base,
                    isCollected(device, s(matched, "id")));
            building.put("id", s(matched, "id"));
            building.put("detail_url", summary.getString("detail_url"));
            building.put("url_picture", summary.getString("url_picture"));
            building.put("title", s(matched, "name"));
            building.put("remaining_number", String.valueOf(own.size()));
            building.put("area", summary.getString("area"));
            building.put("traffic_conditions", summary.getString("traffic_conditions"));
            building.put("price", summary.getString("price"));
            building.put("price_type", summary.getString("price_type"));
            building.put("collection", summary.getString("collection"));
            JSONObject v = data.adviser.get(s(matched, "adviser"));
            if (v != null) for (String k : new String[]{"name", "englist_name", "avviser_title", "telephone", "telephone_description"})
                adviser.put(k, s(v, k));
            if (v != null) adviser.put("header_url", Data.img(base, s(v, "id")));
        }
        List<Row> pageRows = slice(rows, (page - 1) * PAGE, PAGE);
        if (pageRows.isEmpty() && (page > 1 || matched == null)) return new JSONArray();
        JSONArray houses = new JSONArray();
        for (Row row : pageRows) houses.add(row.bean);
        JSONObject o = obj("houses", houses, "building", building, "adviser", adviser);
        return o;
    }

    private JSONObject buildingNamed(String cityId, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        for (JSONObject b : data.buildings) {
            String name = s(b, "name").toLowerCase(Locale.ROOT);
            if (s(b, "city").equals(cityId) && (name.contains(t) || t.contains(name))) return b;
        }
        return null;
    }

    // ---- search ------------------------------------------------------------------------------

    private void recordSearch(String device, String text) {
        LinkedList<String> l = list(recent, device);
        l.remove(text);
        l.addFirst(text);
        while (l.size() > 10) l.removeLast();
        Integer n = searchCount.get(text);
        searchCount.put(text, n == null ? 1 : n + 1);
    }

    private JSONObject searchHistory(Req r) {
        JSONArray recently = new JSONArray(), ranking = new JSONArray();
        for (String t : list(recent, r.device())) recently.add(searchBean("", "", "", t));
        List<Map.Entry<String, Integer>> counts = new ArrayList<>(searchCount.entrySet());
        Collections.sort(counts, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                int c = b.getValue() - a.getValue();
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            }
        });
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Map.Entry<String, Integer> e : counts) if (names.size() < 10) names.add(e.getKey());
        // Fewer searches than slots: fill with the city's most viewed buildings (sum of listing heat).
        final String cityId = s(city(r), "id");
        List<JSONObject> bs = new ArrayList<>();
        for (JSONObject b : data.buildings) if (s(b, "city").equals(cityId)) bs.add(b);
        Collections.sort(bs, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return heat(b) - heat(a);
            }
        });
        for (JSONObject b : bs) if (names.size() < 8) names.add(s(b, "name"));
        for (String n : names) ranking.add(searchBean("", "", "", n));
        JSONObject o = obj("recently", recently, "ranking_list", ranking);
        return o;
    }

    private int heat(JSONObject b) {
        int t = 0;
        for (JSONObject l : data.unitsOf(b, null)) t += l.getIntValue("hot");
        return t;
    }

    private static JSONObject searchBean(String type, String district, String id, String name) {
        JSONObject o = obj("type", type, "district", district, "id", id, "name", name);
        return o;
    }

    /** Names in the city containing the key: buildings (type 1), business areas (2), districts (3), stations (4). */
    private JSONArray searchMain(Req r) {
        String key = r.s("key").toLowerCase(Locale.ROOT), cityId = s(city(r), "id");
        JSONArray out = new JSONArray();
        if (key.isEmpty()) return out;
        for (JSONObject b : data.buildings)
            if (s(b, "city").equals(cityId) && s(b, "name").toLowerCase(Locale.ROOT).contains(key))
                out.add(searchBean("1", data.districtName(b), s(b, "id"), s(b, "name")));
        for (JSONObject b : data.business.values())
            if (s(b, "city").equals(cityId) && s(b, "name").toLowerCase(Locale.ROOT).contains(key))
                out.add(searchBean("2", s(data.district.get(s(b, "district")), "name"), s(b, "id"), s(b, "name")));
        for (JSONObject d : data.district.values())
            if (s(d, "city").equals(cityId) && s(d, "name").toLowerCase(Locale.ROOT).contains(key))
                out.add(searchBean("3", s(d, "name"), s(d, "id"), s(d, "name")));
        for (JSONObject st : data.station.values())
            if (s(data.line.get(s(st, "line")), "city").equals(cityId) && s(st, "name").toLowerCase(Locale.ROOT).contains(key))
                out.add(searchBean("4", "", s(st, "id"), s(st, "name")));
        return out.size() > 20 ? new JSONArray(out.subList(0, 20)) : out;
    }

    // ---- browse history and collections ----------------------------------------------------------

    /** One page (page_id from 0) of saved ids of the requested tab (type 1 house, 2 building, 3 net point). */
    private JSONArray savedList(Req r, List<String> ids) {
        String tab = r.s("type").isEmpty() ? "1" : r.s("type");
        List<String> mine = new ArrayList<>();
        for (String id : ids) if (Data.tabOf(kindOfItem(id)).equals(tab)) mine.add(id);
        JSONArray a = new JSONArray();
        for (String id : slice(mine, Math.max(0, intOr(r.s("page_id"), 0)) * PAGE, PAGE)) {
            boolean c = isCollected(r.device(), id);
            a.add(data.listing.containsKey(id) ? data.houseV2(data.listing.get(id), r.base(), c)
                    : data.buildingRowV2(data.building.get(id), null, r.base(), c));
        }
        return a;
    }

    private void recordBrowse(String device, String id) {
        LinkedList<String> l = list(browsed, device);
        l.remove(id);
        l.addFirst(id);
    }

    private JSONObject browseDelete(Req r) {
        String id = r.s("id");
        if (itemById(id) == null) throw unknown("house", id);
        list(browsed, r.device()).remove(id);
        return counted(list(browsed, r.device()).size());
    }

    private JSONObject makeCollection(Req r) {
        String id = r.s("id"), op = r.s("operation_type");
        if (itemById(id) == null) throw unknown("house", id);
        if (op.equals("1")) collectedBy(r.device()).add(id);
        else if (op.equals("2")) collectedBy(r.device()).remove(id);
        else throw new ApiError("1", "operation_type must be 1 (collect) or 2 (cancel)");
        JSONObject o = obj("id", id, "collection", op);
        return o;
    }

    // ---- submissions -------------------------------------------------------------------------------

    private static boolean isPhone(String t) {
        return t.matches("1\\d{10}");
    }

    private JSONObject entrust(Req r) {
        String phone = r.s("telephone");
        if (phone.isEmpty()) throw new ApiError("1", "请输入手机号码");
        if (!isPhone(phone)) throw new ApiError("1", "请输入正确手机号码");
        JSONObject rec = obj("telephone", phone, "device", r.device(), "city_id", s(city(r), "id"));
        return counted(store("entrust", rec));
    }

    private JSONObject putHouse(Req r) {
        String name = r.s("name"), phone = r.s("telephone"), cityId = r.s("city_id"), districtId = r.s("district_id"),
                businessId = r.s("business_id"), buildingName = r.s("building_name");
        if (name.isEmpty() || phone.isEmpty() || cityId.isEmpty() || districtId.isEmpty() || buildingName.isEmpty())
            throw new ApiError("1", "信息不完整，请重新填写！");
        if (!isPhone(phone)) throw new ApiError("1", "请输入正确手机号码");
        need(data.city, cityId, "city");
        JSONObject d = need(data.district, districtId, "district");
        if (!s(d, "city").equals(cityId)) throw new ApiError("1", "district " + districtId + " is not in city " + cityId);
        if (!businessId.isEmpty() && !s(need(data.business, businessId, "business"), "district").equals(districtId))
            throw new ApiError("1", "business " + businessId + " is not in district " + districtId);
        JSONObject rec = new JSONObject(true);
        for (String k : new String[]{"name", "telephone", "city_id", "district_id", "business_id", "district_name", "street_name", "building_name"})
            rec.put(k, r.s(k));
        rec.put("device", r.device());
        return counted(store("put", rec));
    }

    private JSONObject logAdd(Req r) {
        JSONArray records;
        try {
            records = JSON.parseArray(r.s("data"));
        } catch (RuntimeException e) {
            throw new ApiError("1", "data must be a JSON array");
        }
        if (records == null) throw new ApiError("1", "data must be a JSON array");
        for (int i = 0; i < records.size(); i++) {
            JSONObject rec = obj("device", r.device(), "record", records.get(i));
            store("log", rec);
        }
        return counted(count("log"));
    }

    // ---- share ------------------------------------------------------------------------------------

    private JSONObject shareInfo(Req r) {
        String id = r.s("id"), base = r.base();
        JSONObject o = new JSONObject(true);
        JSONArray images = new JSONArray();
        if (data.listing.containsKey(id)) {
            JSONObject l = data.listing.get(id), b = data.bld(l);
            o.put("pic_url", Data.img(base, id));
            o.put("title", s(l, "title"));
            o.put("sub_title", data.districtName(b) + "-" + data.businessName(b) + " " + s(b, "name") + " " + data.areaText(l));
            o.put("price", Data.fmt(data.unitPrice(l)));
            o.put("price_unit", data.unitName(l, false));
            o.put("share_url", base + "detail/house/" + id);
            o.put("mini_app_page", "pages/house/detail");
            images.add(Data.img(base, id));
            for (int i = 1; i <= 3; i++) images.add(Data.img(base, s(b, "id") + "-" + i));
        } else if (data.building.containsKey(id)) {
            JSONObject b = data.building.get(id), row = data.buildingRowV2(b, null, base, false);
            o.put("pic_url", Data.img(base, id));
            o.put("title", s(b, "name"));
            o.put("sub_title", data.districtName(b) + "-" + data.businessName(b) + " " + s(b, "address"));
            o.put("price", row.getString("price"));
            o.put("price_unit", row.getString("price_type"));
            o.put("share_url", base + "detail/building/" + id);
            o.put("mini_app_page", "pages/building/detail");
            for (int i = 1; i <= 3; i++) images.add(Data.img(base, id + "-" + i));
        } else {
            throw unknown("house", id);
        }
        o.put("image_list", images);
        return o;
    }

    private JSONObject platformShare(Req r) {
        String id = r.s("building_id");
        JSONObject b = need(data.building, id, "building");
        JSONObject o = obj("share_url", r.base() + "detail/building/" + id, "title", s(b, "name"),
                "sub_title", data.districtName(b) + "-" + data.businessName(b) + " " + s(b, "address"),
                "pic_url", Data.img(r.base(), id));
        return o;
    }

    /** Base64 of a PNG whose module pattern is derived from "page?scene=&id" (a picture, not a scannable code). */
    private String qr(Req r) throws IOException {
        String page = r.s("page"), id = r.s("id");
        if (page.isEmpty()) throw new ApiError("1", "page is required");
        if (itemById(id) == null) throw unknown("house", id);
        byte[] bits;
        try {
            bits = MessageDigest.getInstance("SHA-256").digest((page + "?scene=&" + id).getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        int n = 25, scale = 8;
        BufferedImage img = new BufferedImage(n * scale + 32, n * scale + 32, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++) {
                boolean finder = (x < 7 || x >= n - 7) && y < 7 || x < 7 && y >= n - 7;
                boolean on;
                if (finder) {
                    int fx = x < 7 ? x : x - (n - 7), fy = y < 7 ? y : y - (n - 7);
                    on = fx == 0 || fx == 6 || fy == 0 || fy == 6 || (fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4);
                } else {
                    int bit = (y * n + x) % (bits.length * 8);
                    on = ((bits[bit / 8] >> (bit % 8)) & 1) == 1;
                }
                if (on) g.fillRect(16 + x * scale, 16 + y * scale, scale, scale);
            }
        g.dispose();
        return Base64.getEncoder().encodeToString(png(img));
    }

    // ---- legacy flow: lists -----------------------------------------------------------------------

    /** Filter from the legacy form fields (district_id, street_id, is_register, min/max price and area, ...). */
    private Filter legacyFilter(Req r) {
        Filter f = new Filter();
        f.districtId = blankToNull(r.p("district_id"));
        f.businessId = blankToNull(r.p("street_id"));
        f.cityId = cityFor(r, f.districtId, f.businessId);
        f.buildingId = blankToNull(r.p("building_id"));
        if (f.buildingId != null) need(data.building, f.buildingId, "building");
        String kind = Data.kindOfCode(r.s("type"));
        f.kind = kind.equals("building") ? "office" : kind;
        f.register = "1".equals(r.s("is_register"));
        f.priceMin = num(r.p("min_price"));
        f.priceMax = num(r.p("max_price"));
        f.areaMin = num(r.p("min_area"));
        f.areaMax = num(r.p("max_area"));
        f.anyFeatures = Data.ids(r.p("preference_ids"));
        return f;
    }

    private JSONArray houseListLegacy(Req r) {
        Filter f = legacyFilter(r);
        List<JSONObject> all = byHot(data.select(f));
        int from = Math.max(0, intOr(r.s("page_id"), 0));
        List<String> cmp = list(compare, r.device());
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            JSONObject l = all.get(i);
            JSONObject h = data.houseLegacy(l, r.base(), i + 1, cmp.contains(s(l, "id")));
            int same = 0;
            if (f.buildingId == null) for (JSONObject o : all) if (s(o, "building").equals(s(l, "building"))) same++;
            h.put("match_house_number", String.valueOf(Math.max(0, same - 1)));
            h.put("match_house_string", same > 1 ? "同楼还有" + (same - 1) + "套符合条件的房源" : "");
            h.put("count", String.valueOf(all.size()));
            a.add(h);
        }
        return a;
    }

    private Object unitedEntry(Req r) {
        String districtId = blankToNull(r.p("district_id")), streetId = blankToNull(r.p("street_id"));
        String cityId = cityFor(r, districtId, streetId);
        if (districtId == null && streetId != null) districtId = s(data.business.get(streetId), "district");
        for (JSONObject u : data.cards) {
            if (!s(u, "city").equals(cityId)) continue;
            if (!s(u, "district").isEmpty() && !s(u, "district").equals(districtId)) continue;
            JSONObject o = obj("title", s(u, "title"), "description", s(u, "description"), "id", s(u, "id"),
                    "position", Math.min(u.getIntValue("position"), Math.max(0, intOr(r.s("page_id"), 0))));
            return o;
        }
        return "";
    }

    private JSONArray unitedList(Req r) {
        JSONObject u = need(data.card, r.s("id"), "united-work");
        Filter f = new Filter();
        f.cityId = s(u, "city");
        f.kind = "shared";
        f.districtId = blankToNull(s(u, "district"));
        List<JSONObject> all = byHot(data.select(f));
        int from = Math.max(0, intOr(r.s("page_id"), 0));
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            JSONObject l = all.get(i), b = data.bld(l);
            JSONObject o = obj("top_tag", s(l, "brand").isEmpty() ? 0 : 1, "page_id", i + 1,
                    "unitwork_detail_url", r.base() + "detail/house/" + s(l, "id"),
                    "picture", Data.img(r.base(), s(l, "id")),
                    "price", Data.fmt(data.unitPrice(l)) + data.unitName(l, true),
                    "rent_range", "1-" + l.getIntValue("seats") + "工位", "house_id", s(l, "id"),
                    "project", s(l, "title"), "traffic", data.traffic(b));
            a.add(o);
        }
        return a;
    }

    private JSONArray buildingList(Req r) {
        String cityId = s(city(r), "id"), id = blankToNull(r.p("building_id")), name = blankToNull(r.p("building_name"));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject b : data.buildings) {
            if (!s(b, "city").equals(cityId) || (id != null && !id.equals(s(b, "id")))) continue;
            if (name != null && !s(b, "name").toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
            all.add(b);
        }
        int from = Math.max(0, intOr(r.s("page_id"), 0));
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) a.add(buildingBean(all.get(i), r.base(), i + 1));
        return a;
    }

    /** model.BuildingBean. */
    private JSONObject buildingBean(JSONObject b, String base, int pageId) {
        List<JSONObject> units = data.unitsOf(b, null);
        double pMin = Double.MAX_VALUE, pMax = 0, aMin = Double.MAX_VALUE, aMax = 0;
        for (JSONObject l : units) {
            aMin = Math.min(aMin, Data.d(l, "area"));
            aMax = Math.max(aMax, Data.d(l, "area"));
            if (data.shared(l)) continue;
            pMin = Math.min(pMin, data.unitPrice(l));
            pMax = Math.max(pMax, data.unitPrice(l));
        }
        JSONObject o = obj("has_house", units.isEmpty() ? 2 : 1, "building_id", s(b, "id"),
                "page_id", String.valueOf(pageId), "detail_url", base + "detail/building/" + s(b, "id") + "?from=list",
                "picture_url", Data.img(base, s(b, "id")), "building_name", s(b, "name"),
                "format_price", pMax == 0 ? "" : Data.fmt(pMin) + "-" + Data.fmt(pMax) + Data.unitNameFor(data.cityPriceType(s(b, "city")), true),
                "format_area", units.isEmpty() ? "" : Data.fmt(aMin) + "-" + Data.fmt(aMax) + "㎡",
                "address", s(b, "address"), "developers", s(b, "developer"), "property_company", s(b, "property"),
                "floor_height", s(b, "floor_height"), "parking_space", s(b, "parking"),
                "service_facility", Data.join(b.getJSONArray("services"), " "), "air_condition", s(b, "aircon"),
                "clear_height", s(b, "clear_height"), "public_decoration", s(b, "lobby"),
                "building_type", s(b, "type"), "elevator", s(b, "elevator"));
        return o;
    }

    private JSONObject configIndex(Req r) {
        JSONObject c = city(r);
        String cityId = s(c, "id"), pt = data.cityPriceType(cityId);
        Filter f = new Filter();
        f.cityId = cityId;
        f.kind = "office";
        List<JSONObject> boot = articles(cityId, "boot");
        JSONObject o = obj("price_type", pt, "price_unit", Data.unitNameFor(pt, true),
                "adv_url", boot.isEmpty() ? "" : articleUrl(r.base(), boot.get(0)),
                "adv_pic", boot.isEmpty() ? "" : Data.img(r.base(), s(boot.get(0), "id")), "token", token(r.device()),
                "messageOne", data.select(f).size() + "_套", "messageTwo", s(c, "name") + "在租写字楼",
                "environment", "stub", "api_version", "1.0.0");
        return o;
    }

    private JSONArray configArea(Req r) {
        String cityId = s(city(r), "id"), district = blankToNull(r.p("district_id"));
        if (district != null) return idNames(children(data.business, "district", s(need(data.district, district, "district"), "id")));
        return idNames(children(data.district, "city", cityId));
    }

    // ---- legacy flow: compare ---------------------------------------------------------------------

    private Resp compareAdd(Req r) {
        String id = r.s("house_id");
        need(data.listing, id, "house");
        List<String> set = list(compare, r.device());
        if (set.contains(id)) return Resp.json(StubServer.envelope("0", "已在对比列表中", counted(set.size())));
        if (set.size() >= COMPARE_MAX) throw new ApiError("-1", "最多对比" + COMPARE_MAX + "套房源");
        set.add(id);
        return Resp.json(StubServer.envelope("0", "已加入对比", counted(set.size())));
    }

    private JSONObject compareDel(Req r) {
        String id = r.s("house_id");
        need(data.listing, id, "house");
        List<String> set = list(compare, r.device());
        set.remove(id);
        return counted(set.size());
    }

    /** model.CompareBean of the device's compare set; "" when the set is empty (the app's empty state). */
    private Object compareList(Req r) {
        List<String> set = list(compare, r.device());
        if (set.isEmpty()) return "";
        String base = r.base();
        JSONArray houses = new JSONArray(), analyze = new JSONArray(), prices = new JSONArray(), images = new JSONArray(),
                traffic = new JSONArray(), info = new JSONArray(), life = new JSONArray(), business = new JSONArray(),
                extra = new JSONArray();
        double priceMax = 0;
        int lifeMax = 0, businessMax = 0;
        for (int i = 0; i < set.size(); i++) {
            JSONObject l = data.listing.get(set.get(i)), b = data.bld(l);
            String name = s(b, "name");
            houses.add(data.houseLegacy(l, base, i + 1, true));
            JSONObject a = named(name);
            a.put("traffic_index", data.trafficIndex(b));
            a.put("life_index", data.lifeIndex(b));
            a.put("business_index", data.businessIndex(b));
            a.put("building_index", data.buildingIndex(b));
            a.put("extra_index", data.extraIndex(l));
            analyze.add(a);
            JSONObject p = named(name);
            p.put("price", Data.fmt(data.unitPrice(l)));
            p.put("price_unit", data.unitName(l, true));
            priceMax = Math.max(priceMax, data.unitPrice(l));
            prices.add(p);
            JSONObject im = named(name);
            JSONArray urls = new JSONArray();
            for (int k = 1; k <= 3; k++) urls.add(Data.img(base, s(b, "id") + "-" + k));
            im.put("image_urls", urls);
            images.add(im);
            JSONObject t = named(name);
            JSONObject st = data.station.get(s(b, "station"));
            t.put("subway_stop", st == null ? "" : s(st, "name") + "站");
            t.put("subway_distance", b.getIntValue("station_m") + "米");
            t.put("subway_time", walk(b.getIntValue("station_m")));
            t.put("bus_stop", s(b, "bus"));
            t.put("bus_distance", b.getIntValue("bus_m") + "米");
            t.put("bus_time", walk(b.getIntValue("bus_m")));
            traffic.add(t);
            info.add(buildingBean(b, base, i + 1));
            JSONArray lv = b.getJSONArray("life"), bv = b.getJSONArray("biz");
            JSONObject li = named(name);
            li.put("restaurant_num", lv.getIntValue(0));
            li.put("bank_num", lv.getIntValue(1));
            li.put("shopping_num", lv.getIntValue(2));
            li.put("hotel_num", lv.getIntValue(3));
            for (int k = 0; k < 4; k++) lifeMax = Math.max(lifeMax, lv.getIntValue(k));
            life.add(li);
            JSONObject bi = named(name);
            bi.put("office_num", bv.getIntValue(0));
            bi.put("coffee_num", bv.getIntValue(1));
            businessMax = Math.max(businessMax, Math.max(bv.getIntValue(0), bv.getIntValue(1)));
            business.add(bi);
            JSONObject ex = named(name);
            ex.put("house_tags", data.tags(l));
            extra.add(ex);
        }
        JSONObject o = obj("house_info", houses, "index_analyze", analyze, "house_price", prices,
                "price_max", (int) Math.ceil(priceMax * 1.2), "building_images", images, "traffic_info", traffic,
                "building_info", info, "life_info", life, "life_max", lifeMax, "business_info", business,
                "business_max", businessMax, "extra_info", extra);
        return o;
    }

    private static JSONObject named(String buildingName) {
        JSONObject o = new JSONObject(true);
        o.put("building_name", buildingName);
        return o;
    }

    private static String walk(int meters) {
        return String.valueOf(Math.max(1, Math.round(meters / 80f)));
    }

    // ---- legacy flow: budget ----------------------------------------------------------------------

    /** Area wanted for a head count: 4 to 10 m2 per seat; null when no count is given. */
    private static double[] seatArea(Req r) {
        Double seats = num(r.p("seat_num"));
        return seats == null || seats <= 0 ? null : new double[]{seats * 4, seats * 10};
    }

    private JSONObject budgetRange(Req r) {
        String districtId = blankToNull(r.p("district_id")), streetId = blankToNull(r.p("street_id"));
        Filter f = new Filter();
        f.cityId = cityFor(r, districtId, streetId);
        f.kind = "office";
        f.businessId = streetId;
        f.districtId = streetId == null ? districtId : null;
        f.register = "1".equals(r.s("is_register"));
        List<JSONObject> street = data.select(f);
        Double aMin = num(r.p("min_area")), aMax = num(r.p("max_area")), pMin = num(r.p("min_price")), pMax = num(r.p("max_price"));
        double[] seat = seatArea(r);
        double lo = Double.MAX_VALUE, hi = 0;
        for (JSONObject l : street) {
            lo = Math.min(lo, Data.d(l, "area"));
            hi = Math.max(hi, Data.d(l, "area"));
        }
        if (aMin == null) aMin = seat != null ? seat[0] : street.isEmpty() ? 0 : lo;
        if (aMax == null) aMax = seat != null ? seat[1] : street.isEmpty() ? 0 : hi;
        List<JSONObject> inArea = new ArrayList<>();
        for (JSONObject l : street) if (Data.d(l, "area") >= aMin && Data.d(l, "area") <= aMax) inArea.add(l);
        List<JSONObject> priced = inArea.isEmpty() ? street : inArea;
        if (priced.isEmpty()) { // nothing in this street: price range of the city's offices
            Filter all = new Filter();
            all.cityId = f.cityId;
            all.kind = "office";
            priced = data.select(all);
        }
        double plo = Double.MAX_VALUE, phi = 0;
        for (JSONObject l : priced) {
            plo = Math.min(plo, data.unitPrice(l));
            phi = Math.max(phi, data.unitPrice(l));
        }
        if (pMin == null) pMin = priced.isEmpty() ? 0 : plo;
        if (pMax == null) pMax = priced.isEmpty() ? 0 : phi;
        double xMax = Math.max(aMax, street.isEmpty() ? 0 : hi), yMax = Math.max(pMax, street.isEmpty() ? 0 : phi);
        int xTop = (int) Math.ceil(Math.max(100, xMax * 1.2) / 50) * 50;
        JSONArray houses = new JSONArray();
        for (JSONObject l : inArea) houses.add(data.houseLegacy(l, r.base(), houses.size() + 1, false));
        JSONArray xRange = new JSONArray();
        for (int k = 1; k <= 4; k++) xRange.add(xTop * k / 5);
        JSONObject o = obj("price", minMax(pMin.floatValue(), pMax.floatValue()),
                "area", minMax((int) Math.floor(aMin), (int) Math.ceil(aMax)), "x_range", xRange, "houses", houses);
        JSONObject axis = obj("x_min", 0, "x_max", xTop, "y_min", 0f,
                "y_max", (float) Math.ceil(Math.max(1, yMax * 1.2)));
        o.put("axis", axis);
        return o;
    }

    private static JSONObject minMax(Object min, Object max) {
        JSONObject o = obj("min", min, "max", max);
        return o;
    }

    /**
     * Other business areas of the city ranked by how many offices fit the wanted area (given, or from the
     * head count), register flag and price (given bounds; without a maximum, at most the dearest office
     * of the chosen street).
     */
    private JSONArray recommendBusiness(Req r) {
        String districtId = blankToNull(r.p("district_id")), streetId = blankToNull(r.p("street_id"));
        String cityId = cityFor(r, districtId, streetId);
        Filter f = new Filter();
        f.cityId = cityId;
        f.kind = "office";
        f.register = "1".equals(r.s("is_register"));
        f.priceMin = num(r.p("min_price"));
        f.priceMax = num(r.p("max_price"));
        f.areaMin = num(r.p("min_area"));
        f.areaMax = num(r.p("max_area"));
        double[] seat = seatArea(r);
        if (seat != null && f.areaMin == null && f.areaMax == null) {
            f.areaMin = seat[0];
            f.areaMax = seat[1];
        }
        if (streetId != null && f.priceMax == null) {
            Filter own = new Filter();
            own.kind = "office";
            own.businessId = streetId;
            for (JSONObject l : data.select(own))
                f.priceMax = f.priceMax == null ? data.unitPrice(l) : Math.max(f.priceMax, data.unitPrice(l));
        }
        final Map<String, Integer> hits = new HashMap<>();
        for (JSONObject l : data.select(f)) {
            String biz = s(data.bld(l), "business");
            if (biz.equals(streetId)) continue;
            hits.put(biz, hits.containsKey(biz) ? hits.get(biz) + 1 : 1);
        }
        List<String> ids = new ArrayList<>(hits.keySet());
        Collections.sort(ids, new Comparator<String>() {
            public int compare(String a, String b) {
                int c = hits.get(b) - hits.get(a);
                return c != 0 ? c : a.compareTo(b);
            }
        });
        JSONArray out = new JSONArray();
        for (String id : slice(ids, 0, 5)) {
            JSONObject biz = data.business.get(id);
            JSONObject o = obj("district_id", s(biz, "district"), "street_id", id,
                    "district_name", s(data.district.get(s(biz, "district")), "name"), "street_name", s(biz, "name"));
            out.add(o);
        }
        return out;
    }

    // ---- files: pictures, uploads, apk ------------------------------------------------------------

    private Resp image(String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        if (!name.matches("[A-Za-z0-9_-]{1,40}")) return Resp.html(404, "<p>no such picture</p>");
        byte[] png = images.get(name);
        if (png == null) {
            int h = name.hashCode();
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x40 + (h & 0x7f), 0x40 + ((h >> 8) & 0x7f), 0x40 + ((h >> 16) & 0x7f)));
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.fillRect(20 + (h >>> 24) % 40, 70, 60, 30);
            g.dispose();
            images.put(name, png = png(img));
        }
        return new Resp(200, "image/png", png);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private byte[] apkBytes;

    private byte[] apk() throws IOException {
        if (apkBytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("assets/stub.txt"));
                zip.write("Package served by the stand-in backend (stubs/server); not an installable app.\n"
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            apkBytes = out.toByteArray();
        }
        return apkBytes;
    }

    /** Photo upload: every file part must be a picture; answer errorno as a number, as the upload helper reads it. */
    private Resp upload(Req r) throws IOException {
        JSONArray ok = new JSONArray(), failed = new JSONArray();
        for (Part p : r.files) {
            boolean picture = p.bytes.length > 0 && ImageIO.read(new ByteArrayInputStream(p.bytes)) != null;
            JSONObject o = obj("name", p.name, "file_name", p.fileName);
            if (!picture) {
                failed.add(o);
                continue;
            }
            String id = "f" + (uploads.size() + 1);
            uploads.put(id, p.bytes);
            JSONObject rec = obj("uuid", r.s("uuid"), "devicename", r.s("devicename"), "file", id);
            store("upload", rec);
            JSONObject done = new JSONObject(true);
            done.put("id", id);
            done.putAll(o);
            done.put("url", r.base() + "files/" + id);
            ok.add(done);
        }
        JSONObject env = new JSONObject(true);
        boolean bad = r.files.isEmpty() || !failed.isEmpty();
        env.put("errorno", bad ? 1 : 0);
        env.put("errormsg", bad ? failed : "");
        env.put("data", ok);
        return Resp.json(env);
    }

    private Resp uploaded(String id) {
        byte[] b = uploads.get(id);
        if (b == null) return Resp.html(404, "<p>no such file</p>");
        boolean jpeg = b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        return new Resp(200, jpeg ? "image/jpeg" : "image/png", b);
    }

    // ---- detail pages (HTML) ------------------------------------------------------------------------

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String link(String base, String path, String device) {
        return base + path + (device.isEmpty() ? "" : (path.contains("?") ? "&" : "?") + "deviceId=" + device);
    }

    private static String html(String title, String body, JSONObject bridge) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(title)).append("</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%}"
                        + "td{padding:2px 8px 2px 0;vertical-align:top}</style></head><body>\n").append(body);
        if (bridge != null)
            sb.append("<script>var info=").append(bridge.toJSONString()).append(";function tell(){if(window.AppHandler"
                    + "&&AppHandler.callNative){AppHandler.callNative(JSON.stringify(info));}}"
                    + "window.addEventListener('load',tell);setTimeout(tell,1000);</script>\n");
        return sb.append("</body></html>\n").toString();
    }

    private static String rows(String... kv) {
        StringBuilder sb = new StringBuilder("<table>");
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (!kv[i + 1].isEmpty()) sb.append("<tr><td>").append(esc(kv[i])).append("</td><td>").append(esc(kv[i + 1])).append("</td></tr>");
        return sb.append("</table>\n").toString();
    }

    private String adviserHtml(JSONObject b) {
        JSONObject v = data.adviser.get(s(b, "adviser"));
        if (v == null) return "";
        return "<p>顾问：" + esc(s(v, "name") + " " + s(v, "englist_name") + " · " + s(v, "avviser_title")) + " <a href=\"tel:"
                + esc(s(v, "telephone")) + "\">" + esc(s(v, "telephone")) + "</a></p>\n";
    }

    private static JSONObject bridge(String id, String type, String houseType, boolean collected) {
        JSONObject o = obj("id", id, "type", type, "house_type", houseType, "collection", collected ? "1" : "2");
        return o;
    }

    /** Pages under /detail/: house/<id>, building/<id>, article/<id>, news. Viewing a listing or building records it in the device's browse history. */
    private Resp page(Req r, String rest) {
        String base = r.base(), device = r.s("deviceId").isEmpty() ? r.header("deviceId") : r.s("deviceId");
        String[] parts = rest.split("/", 2);
        String id = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("house") && data.listing.containsKey(id)) {
            JSONObject l = data.listing.get(id), b = data.bld(l);
            if (!device.isEmpty()) recordBrowse(device, id);
            String body = "<h2>" + esc(s(l, "title")) + "</h2><img src=\"" + Data.img(base, id) + "\" alt=\"\">\n"
                    + "<p><b>" + Data.fmt(data.unitPrice(l)) + "</b> " + esc(data.unitName(l, false)) + "</p>\n"
                    + rows("面积", Data.fmt(Data.d(l, "area")) + "㎡" + (data.shared(l) ? " / " + l.getIntValue("seats") + "工位" : ""),
                    "装修", nz(data.decorationName.get(s(l, "decoration"))),
                    "品牌", nz(data.brandName.get(s(l, "brand"))), "特色", Data.join(data.tags(l), " "),
                    "看房", (Data.flag(l, "panorama") ? "VR看房 " : "") + (Data.flag(l, "video") ? "视频看房" : ""),
                    "地址", data.districtName(b) + "-" + data.businessName(b) + " " + s(b, "address"), "交通", data.traffic(b))
                    + "<p>所在楼盘：<a href=\"" + esc(link(base, "detail/building/" + s(b, "id"), device)) + "\">" + esc(s(b, "name")) + "</a></p>\n"
                    + adviserHtml(b);
            return Resp.html(200, html(s(l, "title"), body, bridge(id, Data.tabOf(s(l, "kind")), Data.kindCode(s(l, "kind")),
                    !device.isEmpty() && isCollected(device, id))));
        }
        if (parts[0].equals("building") && data.building.containsKey(id)) {
            JSONObject b = data.building.get(id);
            if (!device.isEmpty()) recordBrowse(device, id);
            StringBuilder units = new StringBuilder("<h3>在租房源</h3><ul>\n");
            List<JSONObject> own = data.unitsOf(b, null);
            for (JSONObject l : own)
                units.append("<li><a href=\"").append(esc(link(base, "detail/house/" + s(l, "id"), device))).append("\">")
                        .append(esc(s(l, "title") + " " + data.areaText(l) + " " + Data.fmt(data.unitPrice(l)) + data.unitName(l, false)))
                        .append("</a></li>\n");
            if (own.isEmpty()) units.append("<li>暂无在租房源</li>\n");
            units.append("</ul>\n");
            String body = "<h2>" + esc(s(b, "name")) + "</h2><img src=\"" + Data.img(base, id) + "\" alt=\"\">\n"
                    + rows("类型", s(b, "type"), "地址", data.districtName(b) + "-" + data.businessName(b) + " " + s(b, "address"),
                    "交通", data.traffic(b), "开发商", s(b, "developer"), "物业", s(b, "property"), "层高", s(b, "floor_height"),
                    "净高", s(b, "clear_height"), "电梯", s(b, "elevator"), "车位", s(b, "parking"), "空调", s(b, "aircon"),
                    "配套", Data.join(b.getJSONArray("services"), " "))
                    + units + adviserHtml(b);
            // the older list's page (BuildingDetailActivity) tells type 13, which shows share; type 2 there closes
            JSONObject br = bridge(id, r.s("from").equals("list") ? "13" : "2", "2", !device.isEmpty() && isCollected(device, id));
            br.put("building_id", id);
            br.put("building_name", s(b, "name"));
            return Resp.html(200, html(s(b, "name"), body, br));
        }
        if (parts[0].equals("article") && data.article.containsKey(id)) {
            JSONObject a = data.article.get(id);
            return Resp.html(200, html(s(a, "title"), "<h2>" + esc(s(a, "title")) + "</h2><p><small>" + esc(s(a, "date"))
                    + "</small></p><img src=\"" + Data.img(base, id) + "\" alt=\"\"><p>" + esc(s(a, "text")) + "</p>\n", null));
        }
        if (parts[0].equals("news")) {
            String cityId = r.s("city");
            StringBuilder body = new StringBuilder("<h2>行业资讯</h2><ul>\n");
            for (JSONObject a : newsOf(cityId))
                body.append("<li><a href=\"").append(esc(link(base, "detail/article/" + s(a, "id"), device))).append("\">")
                        .append(esc(s(a, "title"))).append("</a> <small>").append(esc(s(a, "date"))).append("</small></li>\n");
            return Resp.html(200, html("行业资讯", body.append("</ul>\n").toString(), null));
        }
        return Resp.html(404, html("未找到", "<p>unknown page: " + esc(rest) + "</p>\n", null));
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}
