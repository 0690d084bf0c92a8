/*
 * Picks a background image URL by finding which region polygon contains a location, then choosing
 * that region's imagery for the time of day. Regions are parsed from the response with their
 * boundary points and imagery variants. A ray-crossing test decides containment, and regions are
 * checked in list order. Regions can also be ordered by an approximate spherical area computed
 * from their points.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class GeoImageryResponse extends JPResponse {

    public static final String MORNING = "morning";
    public static final String EVENING = "evening";

    private List<Region> regions;

    public List<Region> getRegions() {
        return regions;
    }

    /**
     * A client method to find and return the appropriate background image for
     * the given location and the current time. If no region contains the
     * location, returns null
     */
    public String getCurrentBackgroundImageUrl(Context context,
            Location location, boolean typeSmall) {
        // The current hour on the device clock picks the imagery variant before the lookup.
        String timeOfDay = getTimeOfDay();
        return getCurrentBackgroundImageUrl(context, location, timeOfDay,
                typeSmall);
    }

    /**
     * Hours 4 through 17 give morning, and all others give evening. For example, 17:59 is morning,
     * while 18:00 and 03:00 are evening.
     */
    public static String getTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 4 && hour < 18)
            return MORNING;
        else
            return EVENING;
    }

    /**
     * Latitude is compared with each point's x and longitude with its y. The first region in list
     * order that contains the point decides the result. If that region has no imagery for
     * timeOfDay, null is returned without checking later regions.
     */
    public String getCurrentBackgroundImageUrl(Context context, Location location, String timeOfDay, boolean typeSmall) {
        if (location == null)
            return null;
        int crossingCount;
        double locationX = location.getLatitude();
        double locationY = location.getLongitude();

        List<Region> localeBoundaries = getRegions();

        if (localeBoundaries == null || localeBoundaries.size() <= 0)
            return null;

        for (Region localeBoundary : localeBoundaries) {
            localeBoundary.getName();
            crossingCount = 0;
            List<Region.LocaleBoundaryPoint> localeBoundaryPoints = localeBoundary
                    .getLocaleBoundaryPoints();
            if (localeBoundaryPoints == null)
                continue;

            // j starts at the last point, so the first edge checked is the closing edge from the
            // last point back to the first.
            int j = localeBoundaryPoints.size() - 1;
            for (int i = 0; i < localeBoundaryPoints.size(); i++) {
                double polygonPointX = localeBoundaryPoints.get(j).getX();
                double polygonPointY = localeBoundaryPoints.get(i).getY();
                double polygonNextPointY = localeBoundaryPoints.get(j).getY();
                double polygonNextPointX = localeBoundaryPoints.get(i).getX();
                // An edge can cross the location only when its two ends lie on opposite sides of
                // locationX. Edges entirely on one side are skipped.
                boolean isPointAboveLine = polygonNextPointX > locationX;
                boolean isNextPointAboveLine = polygonPointX > locationX;
                if (isPointAboveLine != isNextPointAboveLine) {
                    // Where does the line cross this edge of the region
                    // boundary?
                    double crossingY = polygonPointY
                            + (locationX - polygonNextPointX)
                            * (polygonNextPointY - polygonPointY)
                            / (polygonPointX - polygonNextPointX);
                    // Only crossings above the location count. Each one flips crossingCount
                    // between 0 and 1, so 1 means an odd count, which means inside. Example: for
                    // the square (0,0),(2,0),(2,2),(0,2) and location (1,1), the edge from (0,0)
                    // to (2,0) crosses at y 0, which is not above 1. The edge from (2,2) to (0,2)
                    // crosses at y 2, which flips the count to 1, so the point is inside.
                    if (locationY < crossingY) {
                        // odd number of crossing.
                        crossingCount = crossingCount == 0 ? 1 : 0;
                    }
                }
                // j=i keeps track of this edge, while the other is looping
                // through all the edges
                j = i;
            }
            if (crossingCount != 0) {
                Region containingRegion = localeBoundary;
                containingRegion.getName();
                Region.PlatformImagery platformImagery = containingRegion.getImageUrlWithContentDescription(timeOfDay);
                if (platformImagery == null)
                    return null;
                // typeSmall chooses between the small and the default-size variant of the matched
                // imagery.
                if (typeSmall) {
                    return platformImagery.getSmall().getUrl();
                } else {
                    return platformImagery.getDefaultSize().getUrl();
                }
            }
        }
        return null;
    }

    /**
     * A named region bounded by a polygon of points, with background imagery
     * for each time of day
     */
    public class Region implements Serializable, Comparable {
        private String name;
        private List<LocaleBoundaryPoint> localeBoundaryPoints;
        private List<PlatformImagery> platformImagery;

        @Override
        public String toString() {
            return String.format("[name=%s; localeBoundaryPoints=%s]", name,
                    localeBoundaryPoints);
        }

        public String getName() {
            return name;
        }

        public List<LocaleBoundaryPoint> getLocaleBoundaryPoints() {
            return localeBoundaryPoints;
        }

        /**
         * Orders regions by ascending area, so a smaller region compares as less than a larger
         * one. Equal areas give 0.
         */
        @Override
        public int compareTo(Object another) {
            double sphericalPolygonAreaThis = this.getSphericalPolygonArea();
            double sphericalPolygonAreaAnother = ((Region) another).getSphericalPolygonArea();
            if (sphericalPolygonAreaAnother > sphericalPolygonAreaThis) {
                return -1;
            } else if (sphericalPolygonAreaAnother < sphericalPolygonAreaThis) {
                return 1;
            }
            return 0;
        }

        public List<PlatformImagery> getPlatformImagery() {
            return platformImagery;
        }

        /**
         * Returns the first entry whose name matches timeOfDay, ignoring case, or null if none
         * match. platformImagery must be non-null.
         */
        public PlatformImagery getImageUrlWithContentDescription(String timeOfDay) {
            for (int i = 0; i < platformImagery.size(); i++) {
                PlatformImagery item = platformImagery.get(i);
                if (item.getTimeOfDay().equalsIgnoreCase(timeOfDay))
                    return item;
            }
            return null;
        }

        /**
         * Sums, over each edge, the signed spherical excess of the triangle formed by the edge and
         * the pole, using L'Huilier's formula. The absolute total times the square of 6371 gives
         * an area in square kilometres. Lambda values come from each point's y and phi values from
         * its x, matching the latitude-to-x pairing in the containment test. An empty point list
         * gives 0; otherwise at least two points are needed.
         */
        public double getSphericalPolygonArea() {
            double[] xCoordinates = getYCoordinates();
            double[] yCoordinates = getXCoordinates();
            double area = 0.0;
            int numberofEdges = xCoordinates.length;
            //radius of earth in kilometers
            double earthRadius = 6371;
            double phiOne = 0.0;
            double phiTwo = 0.0;
            double cosPhiOne = 0.0;
            double cosPhiTwo = 0.0;
            double lambdaOne = 0.0;
            double lambdaTwo = 0.0;
            // The first pass loads two points. Later passes shift the second point into the first
            // and load the next point, and the modulo wraps the final edge back to point 0. Each
            // cosine is computed once and reused.
            for (int i = 0; i < numberofEdges; i++) {
                if(i==0) {
                    lambdaOne = xCoordinates[i];
                    phiOne = yCoordinates[i];

                    lambdaTwo = xCoordinates[i+1];
                    phiTwo = yCoordinates[i+1];

                    cosPhiOne = Math.cos(phiOne);
                    cosPhiTwo = Math.cos(phiTwo);
                } else {
                    lambdaOne = lambdaTwo;
                    phiOne = phiTwo;
                    lambdaTwo = xCoordinates[(i + 1) % numberofEdges];
                    phiTwo = yCoordinates[(i + 1) % numberofEdges];

                    cosPhiOne = cosPhiTwo;
                    cosPhiTwo = Math.cos(phiTwo);
                }
                // An edge with equal lambda at both ends adds nothing and is skipped.
                if (lambdaOne != lambdaTwo) {
                    //haversine function = (1-cos(theta))/2
                    double hav = (1 - Math.cos(phiTwo - phiOne)) / 2
                            + cosPhiOne * cosPhiTwo * ((1 - Math.cos(lambdaTwo - lambdaOne)) / 2);
                    //central angle between the two points from the haversine
                    double spherCentralAngle = 2 * Math.asin(Math.sqrt(hav));
                    // alpha and gamma are the angular distances from the pole to each end of the
                    // edge, which are the triangle's other two sides.
                    double alpha = Math.PI / 2 - phiTwo;
                    double gamma = Math.PI / 2 - phiOne;
                    //semiperimeter of spherical triangle
                    double sphericalSemiperimeter = (spherCentralAngle + alpha + gamma) / 2;
                    //spherical excess of the triangle
                    double spericalTriangleAngle = 4 * Math.abs(Math.atan(Math.sqrt(Math.abs(Math.tan(sphericalSemiperimeter / 2) * Math.tan((sphericalSemiperimeter - spherCentralAngle) / 2) *
                               Math.tan((sphericalSemiperimeter - alpha) / 2) * Math.tan((sphericalSemiperimeter - gamma) / 2)))));
                    //If subtracting to smaller number from large number return negative number
                    if(lambdaTwo < lambdaOne) {
                        spericalTriangleAngle = -spericalTriangleAngle;
                    }
                    // The excess is negated when lambda decreases along the edge, so edges running
                    // in opposite directions cancel and only the enclosed area remains.
                    area+=spericalTriangleAngle;
                }
            }
            area = Math.abs(area) * earthRadius * earthRadius;
            return area;
        }

        private double[] getXCoordinates() {
            double[] xValues = new double[localeBoundaryPoints.size()];
            for(int i=0; i<localeBoundaryPoints.size(); i++) {
                xValues[i] = localeBoundaryPoints.get(i).getX();
            }
            return xValues;
        }

        private double[] getYCoordinates() {
            double[] yValues = new double[localeBoundaryPoints.size()];
            for(int i=0; i<localeBoundaryPoints.size(); i++) {
                yValues[i] = localeBoundaryPoints.get(i).getY();
            }
            return yValues;
        }

        public class PlatformImagery implements Serializable{
            /**
             * The JSON field name maps to timeOfDay, and getImageUrlWithContentDescription matches
             * against it.
             */
            @SerializedName(value="name")
            private String timeOfDay;
            private ImageUrlWithContentDescription defaultSize;
            private ImageUrlWithContentDescription small;

            public String getTimeOfDay() {
                return timeOfDay;
            }
            public ImageUrlWithContentDescription getSmall() {
                return small;
            }
            public ImageUrlWithContentDescription getDefaultSize() {
                return defaultSize;
            }

            public class ImageUrlWithContentDescription implements Serializable {
                private String url;
                private String contentDescription;

                public String getUrl() {
                    return url;
                }
                public String getContentDescription() {
                    return contentDescription;
                }
            }
        }
        public class LocaleBoundaryPoint implements Serializable {
            private double y;
            private double x;

            public double getX() {
                return x;
            }
            public double getY() {
                return y;
            }
        }
    }
}
