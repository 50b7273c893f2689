/*
 * Converts latitude and longitude pairs into distances, either as a number of kilometres or as
 * formatted text. The ellipsoid method returns a double and the haversine methods return text; the
 * string overloads parse their input with getDouble, which yields 0 when parsing fails. The
 * two-argument distance overloads measure from the coordinates held in UtilsVar.LOCATION_X and
 * LOCATION_Y, passing them on as the second point. newDistance reads and writes the shared static
 * DEF_DISTINCT threshold on every call.
 */
package com.solvivo.util.common;

@SuppressWarnings("unused")
public class Distance
{
    public static final double PI = 3.14159265354;
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double a2 = 6378137.000;// a2为椭球体的长半径
    private static final double e2 = 0.006739496742337;// e2为椭球体的偏心率的平方
    private static final double D2R = 0.017453;
    /**
     * Threshold in kilometres that newDistance uses both for its "more than" label and to pick
     * integer or formatted output; rewritten by every call that passes through distance(String,
     * String, boolean) or newDistance.
     */
    private static int DEF_DISTINCT = 20;
    /**
     * The same radius as EARTH_RADIUS expressed in kilometres, so newDistance gets its result
     * directly in km.
     */
    private static double EARTH_RADIUS2 = 6378.137;

    private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }

    /**
     * 计算两点间的距离（返回值单位为km）
     */
    public static double distance(String lat1, String lng1, String lat2, String lng2)
    {
        return distance(Double.parseDouble(lat1), Double.parseDouble(lng1), Double.parseDouble(lat2),
                Double.parseDouble(lng2));
    }

    /**
     * 计算两点间的距离（返回值单位为km）
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2)
    {
        // Identical points return early because the central angle fz below would be 0, and
        // 1/sin(fz) would then turn fAlpha into NaN.
        if (lng1 == lng2 && lat1 == lat2)
        {
            return 0;
        } else
        {
            double fdLambda = (lng1 - lng2) * D2R;
            double fdPhi = (lat1 - lat2) * D2R;
            double fPhimean = (lat1 + lat2) / 2 * D2R;
            double fTemp = 1 - e2 * Math.pow(Math.sin(fPhimean), 2);
            double fRho = (a2 * (1 - e2)) / Math.pow(fTemp, 1.5);
            double fNu = a2 / Math.sqrt(1 - e2 * (Math.sin(fPhimean) * Math.sin(fPhimean)));
            // Haversine central angle between the points, which is then scaled by the local radius
            // fR rather than by a fixed sphere radius.
            double fz = Math.sqrt(Math.pow(Math.sin(fdPhi / 2), 2) + Math.cos(lat2 * D2R) * Math.cos(lat1 * D2R)
                    * Math.pow(Math.sin(fdLambda / 2), 2));
            fz = 2 * Math.asin(fz);
            double fAlpha = Math.cos(lat2 * D2R) * Math.sin(fdLambda) * 1 / Math.sin(fz);
            fAlpha = Math.asin(fAlpha);
            // Radius of curvature along azimuth fAlpha, built from the meridian radius fRho and
            // the prime-vertical radius fNu, so the arc length reflects the ellipsoid.
            double fR = (fRho * fNu) / ((fRho * Math.pow(Math.sin(fAlpha), 2)) + (fNu * Math.pow(Math.cos(fAlpha), 2)));
            double distance = fz * fR / 1000.0; // 单位为千米
            return distance;
        }
    }

    /**
     * 根据经纬度计算距离
     */

    public static String GetDistance(double longitude_1, double latitude_1, double longitude_2, double latitude_2)
    {

        String distance = null;
        // Only the first point is checked, and a zero in either of its coordinates gives null
        // rather than a distance.
        if (longitude_1 == 0 || latitude_1 == 0)
        {
            return null;
        } else
        {
            double radLat1 = rad(latitude_1);
            double radLat2 = rad(latitude_2);
            double a = radLat1 - radLat2;
            double b = rad(longitude_1) - rad(longitude_2);

            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                    + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));

            s = s * EARTH_RADIUS;
            // Rounds metres to four decimals and then converts to km, e.g. 1234.56789 m becomes
            // 12345679 / 10000 = 1234.5679, then 1.2345679 km.
            s = Math.round(s * 10000) / 10000.0 / 1000;

            distance = String.valueOf(s);
        }
        return distance;
    }

    /**
     * 根据经纬度计算距离
     */
    public static String GetDistance(String longitude_str_1, String latitude_str_1, String longitude_str_2,
            String latitude_str_2)
    {
        double longitude_1 = getDouble(longitude_str_1);
        double latitude_1 = getDouble(latitude_str_1);
        double longitude_2 = getDouble(longitude_str_2);
        double latitude_2 = getDouble(latitude_str_2);
        return GetDistance(longitude_1, latitude_1, longitude_2, latitude_2);
    }

    public static double getDouble(String value)
    {
        double ret = 0;
        try
        {
            // A null or unparsable value throws inside valueOf and is swallowed, so the method
            // returns 0, which the distance methods treat as a missing coordinate.
            ret = Double.valueOf(value);
        } catch (Exception e)
        {
        }
        return ret;
    }

    public static String distance(String lat1, String lng1)
    {
        return distance(lat1, lng1, false);
    }

    public static String distance(String lat1, String lng1, boolean isXF)
    {
        if (isXF)
            DEF_DISTINCT = 50;
        else
            DEF_DISTINCT = 20;
        Double x = getDouble(UtilsVar.LOCATION_X);
        if (x == null)
            x = 0D;
        Double y = getDouble(UtilsVar.LOCATION_Y);
        if (y == null)
            y = 0D;
        // The stored x goes in as lat2 and y as lng2.
        return newDistance(getDouble(lat1), getDouble(lng1), x, y, isXF);
    }

    public static String newDistance(double lat1, double lng1, double lat2, double lng2, boolean isXF)
    {
        double temp1 = lng1;
        double temp2 = lng2;
        // Both branches set 10, so the value used below is 10 km whatever isXF is and whatever the
        // caller set before.
        if (isXF)
            DEF_DISTINCT = 10;
        else
            DEF_DISTINCT = 10;
        String distance = null;
        // A zero in any coordinate yields the label ">10km" instead of a number.
        if (temp1 == 0 || lat1 == 0 || temp2 == 0 || lat2 == 0)
        {
            distance = ">" + DEF_DISTINCT + "km";
        } else
        {
            if (lat1 == lat2 && temp1 == temp2)
                return "0.0km";

            double radLat1 = rad(temp1);
            double radLat2 = rad(temp2);
            double a = radLat1 - radLat2;
            double b = rad(lat1) - rad(lat2);

            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                    + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
            s = s * EARTH_RADIUS2;
            // Distances above the threshold are truncated to whole km, e.g. 12.8 gives "12km";
            // shorter ones go through Common.formatNumber.
            if (s > DEF_DISTINCT)
            {
                distance = (int) s + "km";
            } else
            {
                distance = Common.formatNumber(s) + "km";
            }
        }
        return distance;
    }
}
