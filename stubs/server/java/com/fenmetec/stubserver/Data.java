// Stand-in for the app's backend, for tests and manual runs: the listing data read from
// data.json, lookups on it, the listing filter and the JSON shapes the app's models read.
package com.fenmetec.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Data {
    final List<JSONObject> cities = new ArrayList<>();
    final List<JSONObject> buildings = new ArrayList<>();
    final List<JSONObject> listings = new ArrayList<>();
    final List<JSONObject> cards = new ArrayList<>();
    final List<JSONObject> articles = new ArrayList<>();
    final List<JSONObject> features = new ArrayList<>();
    final List<JSONObject> brands = new ArrayList<>();
    final Map<String, JSONObject> city = new LinkedHashMap<>(), district = new LinkedHashMap<>(),
            business = new LinkedHashMap<>(), line = new LinkedHashMap<>(), station = new LinkedHashMap<>(),
            building = new LinkedHashMap<>(), listing = new LinkedHashMap<>(), card = new LinkedHashMap<>(),
            article = new LinkedHashMap<>(), adviser = new LinkedHashMap<>();
    final Map<String, String> featureName = new LinkedHashMap<>(), decorationName = new LinkedHashMap<>(),
            brandName = new LinkedHashMap<>();

    Data(String text) {
        JSONObject root = JSON.parseObject(text, Feature.OrderedField);
        for (JSONObject c : objs(root, "cities")) {
            put(city, c, cities);
            for (JSONObject d : objs(c, "districts")) {
                d.put("city", s(c, "id"));
                put(district, d, null);
                for (JSONObject b : objs(d, "businesses")) {
                    b.put("district", s(d, "id"));
                    b.put("city", s(c, "id"));
                    put(business, b, null);
                }
            }
            for (JSONObject l : objs(c, "subways")) {
                l.put("city", s(c, "id"));
                put(line, l, null);
                for (JSONObject st : objs(l, "stations")) {
                    st.put("line", s(l, "id"));
                    put(station, st, null);
                }
            }
        }
        for (JSONObject a : objs(root, "advisers")) put(adviser, a, null);
        for (JSONObject b : objs(root, "buildings")) {
            JSONObject biz = need(business, s(b, "business"), "building " + s(b, "id"));
            b.put("district", s(biz, "district"));
            b.put("city", s(biz, "city"));
            put(building, b, buildings);
        }
        for (JSONObject l : objs(root, "listings")) {
            JSONObject b = need(building, s(l, "building"), "listing " + s(l, "id"));
            l.put("city", s(b, "city"));
            put(listing, l, listings);
        }
        for (JSONObject u : objs(root, "coworking")) put(card, u, cards);
        for (JSONObject a : objs(root, "articles")) put(article, a, articles);
        for (JSONObject f : objs(root, "features")) { features.add(f); featureName.put(s(f, "id"), s(f, "name")); }
        for (JSONObject f : objs(root, "brands")) { brands.add(f); brandName.put(s(f, "id"), s(f, "name")); }
        for (JSONObject f : objs(root, "decorations")) decorationName.put(s(f, "id"), s(f, "name"));
    }

    private static void put(Map<String, JSONObject> map, JSONObject o, List<JSONObject> list) {
        map.put(s(o, "id"), o);
        if (list != null) list.add(o);
    }

    private static JSONObject need(Map<String, JSONObject> map, String id, String who) {
        JSONObject o = map.get(id);
        if (o == null) throw new IllegalArgumentException("data.json: " + who + " refers to unknown id " + id);
        return o;
    }

    static List<JSONObject> objs(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    static double d(JSONObject o, String key) {
        return o.getDoubleValue(key);
    }

    static boolean flag(JSONObject o, String key) {
        return o.getIntValue(key) == 1;
    }

    /** Leading number of a text ("1000元/工位/月" -> 1000); null when there is none ("面积", "null", ""). */
    static Double num(String v) {
        if (v == null) return null;
        v = v.trim();
        int i = 0;
        while (i < v.length() && (Character.isDigit(v.charAt(i)) || v.charAt(i) == '.' || (i == 0 && v.charAt(i) == '-'))) i++;
        try {
            return i == 0 ? null : Double.valueOf(v.substring(0, i));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String fmt(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
    }

    static Set<String> ids(String commaList) {
        Set<String> out = new HashSet<>();
        if (commaList != null) for (String p : commaList.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    // ---- listing facts -------------------------------------------------------------------

    JSONObject bld(JSONObject l) { return building.get(s(l, "building")); }

    String kind(JSONObject l) { return s(l, "kind"); }

    boolean shared(JSONObject l) { return "shared".equals(kind(l)); }

    /** house_type / list_type code: 1 office, 2 building, 3 shared, 4 park. */
    static String kindCode(String kind) {
        switch (kind) {
            case "building": return "2";
            case "shared": return "3";
            case "park": return "4";
            default: return "1";
        }
    }

    static String kindOfCode(String code) {
        switch (code == null ? "" : code) {
            case "2": return "building";
            case "3": return "shared";
            case "4": return "park";
            default: return "office";
        }
    }

    /** Browse / collection tab: 1 house (office), 2 building, 3 net point (shared, park). */
    static String tabOf(String kind) {
        if ("building".equals(kind)) return "2";
        return "shared".equals(kind) || "park".equals(kind) ? "3" : "1";
    }

    String cityPriceType(String cityId) {
        String t = s(city.get(cityId), "price_type");
        return t.isEmpty() ? "1" : t;
    }

    /** Unit price as shown in the listing's city: per seat per month, per m2 per day ("1") or per month ("2"). */
    double unitPrice(JSONObject l) {
        double p = d(l, "price");
        if (shared(l)) return p;
        return "2".equals(cityPriceType(s(l, "city"))) ? Math.round(p * 30) : p;
    }

    String unitName(JSONObject l, boolean legacy) {
        if (shared(l)) return "元/工位/月";
        if ("2".equals(cityPriceType(s(l, "city")))) return legacy ? "元/㎡·月" : "元/m²·月";
        return "元/㎡·天";
    }

    static String unitNameFor(String priceType, boolean legacy) {
        if ("2".equals(priceType)) return legacy ? "元/㎡·月" : "元/m²·月";
        return "元/㎡·天";
    }

    /** Monthly total in 10k yuan. */
    double totalWan(JSONObject l) {
        if (shared(l)) return d(l, "price") * l.getIntValue("seats") / 10000.0;
        return d(l, "price") * 30 * d(l, "area") / 10000.0;
    }

    List<String> tags(JSONObject l) {
        List<String> out = new ArrayList<>();
        String dec = decorationName.get(s(l, "decoration"));
        if (dec != null) out.add(dec);
        JSONArray f = l.getJSONArray("features");
        if (f != null) for (int i = 0; i < f.size(); i++) {
            String n = featureName.get(f.getString(i));
            if (n != null) out.add(n);
        }
        return out;
    }

    boolean hasFeature(JSONObject l, String id) {
        JSONArray f = l.getJSONArray("features");
        return f != null && f.contains(id);
    }

    String areaText(JSONObject l) {
        return shared(l) ? l.getIntValue("seats") + "工位" : fmt(d(l, "area")) + "㎡";
    }

    String traffic(JSONObject b) {
        JSONObject st = station.get(s(b, "station"));
        if (st == null) return "";
        return "距" + s(line.get(s(st, "line")), "name") + s(st, "name") + "站" + b.getIntValue("station_m") + "米";
    }

    String districtName(JSONObject b) { return s(district.get(s(b, "district")), "name"); }

    String businessName(JSONObject b) { return s(business.get(s(b, "business")), "name"); }

    List<JSONObject> unitsOf(JSONObject b, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : listings) if (s(l, "building").equals(s(b, "id")) && (kind == null || kind.equals(kind(l)))) out.add(l);
        return out;
    }

    /** Text a search term is matched against: title, building, address, district, business area, station. */
    String haystack(JSONObject l, JSONObject b) {
        JSONObject st = station.get(s(b, "station"));
        return (s(l, "title") + " " + s(b, "name") + " " + s(b, "address") + " " + districtName(b) + " "
                + businessName(b) + " " + s(st, "name")).toLowerCase(Locale.ROOT);
    }

    static double distanceM(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    // ---- filter ------------------------------------------------------------------------------

    /** One listing filter shared by the new and the legacy list calls; unset fields do not filter. */
    static final class Filter {
        String cityId, kind, buildingId, districtId, businessId, lineId, stationId, text;
        Double lat, lon, areaMin, areaMax, priceMin, priceMax;
        boolean totalPrice, video, panorama, register;
        Set<String> decorations = new HashSet<>(), brands = new HashSet<>(), features = new HashSet<>(),
                anyFeatures = new HashSet<>();
    }

    boolean matches(JSONObject l, Filter f) {
        JSONObject b = bld(l);
        if (f.cityId != null && !f.cityId.equals(s(l, "city"))) return false;
        if (f.kind != null && !f.kind.equals(kind(l))) return false;
        if (f.buildingId != null && !f.buildingId.equals(s(b, "id"))) return false;
        if (f.districtId != null && !f.districtId.equals(s(b, "district"))) return false;
        if (f.businessId != null && !f.businessId.equals(s(b, "business"))) return false;
        if (f.stationId != null && !f.stationId.equals(s(b, "station"))) return false;
        if (f.lineId != null && !f.lineId.equals(s(station.get(s(b, "station")), "line"))) return false;
        if (f.lat != null && f.lon != null && distanceM(f.lat, f.lon, d(b, "lat"), d(b, "lon")) > 3000) return false;
        double area = d(l, "area");
        if (f.areaMin != null && area < f.areaMin) return false;
        if (f.areaMax != null && area > f.areaMax) return false;
        double price = f.totalPrice ? totalWan(l) : unitPrice(l);
        if (f.priceMin != null && price < f.priceMin) return false;
        if (f.priceMax != null && price > f.priceMax) return false;
        if (!f.decorations.isEmpty() && !f.decorations.contains(s(l, "decoration"))) return false;
        if (!f.brands.isEmpty() && !f.brands.contains(s(l, "brand"))) return false;
        for (String id : f.features) if (!hasFeature(l, id)) return false;
        if (!f.anyFeatures.isEmpty()) {
            boolean any = false;
            for (String id : f.anyFeatures) any |= hasFeature(l, id);
            if (!any) return false;
        }
        if (f.register && !hasFeature(l, "2")) return false;
        if (f.video && !flag(l, "video")) return false;
        if (f.panorama && !flag(l, "panorama")) return false;
        return f.text == null || f.text.isEmpty() || haystack(l, b).contains(f.text.toLowerCase(Locale.ROOT));
    }

    List<JSONObject> select(Filter f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : listings) if (matches(l, f)) out.add(l);
        return out;
    }

    // ---- shapes read by the app --------------------------------------------------------------

    /** Ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String img(String base, String name) { return base + "img/" + name + ".png"; }

    /** model.v2.HouseBean of a listing. */
    JSONObject houseV2(JSONObject l, String base, boolean collected) {
        JSONObject b = bld(l);
        JSONObject o = obj("id", s(l, "id"), "house_type", kindCode(kind(l)),
                "detail_url", base + "detail/house/" + s(l, "id"), "url_picture", img(base, s(l, "id")),
                "title", s(l, "title"), "building_name", s(b, "name"), "area", areaText(l),
                "district_name", districtName(b) + "-" + businessName(b), "traffic_conditions", traffic(b),
                "price", fmt(unitPrice(l)), "price_type", unitName(l, false), "hot_points", join(tags(l), "|"),
                "collection", collected ? "1" : "2", "house_status", "", "video", flag(l, "video") ? "1" : "0",
                "panorama", flag(l, "panorama") ? "1" : "0");
        return o;
    }

    /** model.v2.HouseBean of a building, summarising the given units (all of its units if null). */
    JSONObject buildingRowV2(JSONObject b, List<JSONObject> units, String base, boolean collected) {
        if (units == null) units = unitsOf(b, null);
        double aMin = Double.MAX_VALUE, aMax = 0, pMin = Double.MAX_VALUE;
        boolean video = false, pano = false;
        Set<String> tags = new java.util.LinkedHashSet<>();
        for (JSONObject l : units) {
            aMin = Math.min(aMin, d(l, "area"));
            aMax = Math.max(aMax, d(l, "area"));
            if (!shared(l)) pMin = Math.min(pMin, unitPrice(l));
            video |= flag(l, "video");
            pano |= flag(l, "panorama");
            tags.addAll(tags(l));
        }
        JSONObject o = obj("id", s(b, "id"), "house_type", "2", "detail_url", base + "detail/building/" + s(b, "id"),
                "url_picture", img(base, s(b, "id")), "title", s(b, "name"), "building_name", s(b, "name"),
                "area", units.isEmpty() ? "" : (aMin == aMax ? fmt(aMin) : fmt(aMin) + "-" + fmt(aMax)) + "㎡",
                "district_name", districtName(b) + "-" + businessName(b), "traffic_conditions", traffic(b),
                "price", pMin == Double.MAX_VALUE ? "" : fmt(pMin),
                "price_type", pMin == Double.MAX_VALUE ? "" : unitNameFor(cityPriceType(s(b, "city")), false) + "起",
                "hot_points", join(new ArrayList<>(tags).subList(0, Math.min(3, tags.size())), "|"),
                "collection", collected ? "1" : "2", "house_status", "", "video", video ? "1" : "0",
                "panorama", pano ? "1" : "0");
        return o;
    }

    /** model.HouseBean (legacy list, budget scatter, compare). */
    JSONObject houseLegacy(JSONObject l, String base, int pageId, boolean inCompare) {
        JSONObject b = bld(l);
        double unit = unitPrice(l);
        JSONObject o = obj("house_id", s(l, "id"), "building_id", s(b, "id"), "building_name", s(b, "name"),
                "picture_url", img(base, s(l, "id")), "detail_url", base + "detail/house/" + s(l, "id"),
                "page_id", String.valueOf(pageId), "area", fmt(d(l, "area")), "format_area", fmt(d(l, "area")) + "㎡",
                "price", fmt(unit), "unit_price", fmt(unit), "format_price", fmt(unit) + unitName(l, true),
                "day_price", shared(l) ? fmt(unit / 30) + "元/工位/天" : fmt(d(l, "price")) + "元/㎡·天",
                "month_price", fmt(shared(l) ? unit * l.getIntValue("seats") : d(l, "price") * 30 * d(l, "area")) + "元/月",
                "service_facility", join(b.getJSONArray("services"), " "), "house_tags", tags(l),
                "top_tag", !s(l, "brand").isEmpty() ? 1 : flag(l, "private") ? 2 : 0, "is_compare", inCompare ? 1 : 2,
                "recommendation_index", fmt(recommendation(l)));
        return o;
    }

    // ---- compare indexes (0..5, the radar's scale) ----------------------------------------------

    float trafficIndex(JSONObject b) { return cap(5 - b.getIntValue("station_m") / 400f); }

    float lifeIndex(JSONObject b) { return cap(sum(b.getJSONArray("life")) / 15f); }

    float businessIndex(JSONObject b) { return cap(sum(b.getJSONArray("biz")) / 15f); }

    float buildingIndex(JSONObject b) { return cap(b.getIntValue("grade")); }

    float extraIndex(JSONObject l) {
        JSONArray f = l.getJSONArray("features");
        return cap(1 + (f == null ? 0 : f.size()) * 0.8f);
    }

    double recommendation(JSONObject l) {
        JSONObject b = bld(l);
        return Math.round((trafficIndex(b) + lifeIndex(b) + businessIndex(b) + buildingIndex(b) + extraIndex(l)) * 2) / 10.0;
    }

    private static float cap(float v) { return Math.round(Math.max(1, Math.min(5, v)) * 10) / 10f; }

    static int sum(JSONArray a) {
        int t = 0;
        if (a != null) for (int i = 0; i < a.size(); i++) t += a.getIntValue(i);
        return t;
    }

    static String join(Collection<?> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) for (Object p : parts) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(p);
        }
        return sb.toString();
    }
}
