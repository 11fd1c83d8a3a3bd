/*
 * Builds one KML string from a list of flight path points by filling a fixed template. The
 * template holds a home placemark and a line string through every point, both with absolute
 * altitudes. An empty list yields a minimal document with an empty Document element.
 */
package com.elvitec.curo.flightlog.domain.dji

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint

/**
 * Builds a KML document with the home point and the flight path line.
 */
class CreateKmlPath {
    fun create(points: List<FlightPathPoint>, homePoint: FlightPathPoint? = null): String {
        if (points.isEmpty()) {
            return """<?xml version='1.0' encoding='UTF-8'?><kml xmlns="http://www.opengis.net/kml/2.2"><Document/></kml>"""
        }

        // Without an explicit home point, the first path point serves as home.
        val home = homePoint ?: points.first()
        // KML coordinates are written longitude first, then latitude and height, comma separated.
        val homeCoordinates = "${home.longitude},${home.latitude},${home.heightMeters}"
        // Points are space separated in list order, so the drawn line follows the input order.
        val pathCoordinates = points.joinToString(separator = " ") { point ->
            "${point.longitude},${point.latitude},${point.heightMeters}"
        }
        val homeHeightMeters = home.heightMeters.toLong()

        // The escaped dollar emits a literal $[Message] so the balloon shows the Message data
        // value. The CDATA markup inside that value is entity-escaped, so it stays plain text
        // within the XML. trimIndent drops the leading blank line, which keeps the XML declaration
        // at the very start of the string.
        return """
            <?xml version='1.0' encoding='UTF-8'?>
            <kml xmlns="http://www.opengis.net/kml/2.2">
              <Document>
                <Style id="copterLineStyle">
                  <LineStyle>
                    <color>ff00ffff</color>
                    <width>2</width>
                  </LineStyle>
                </Style>
                <Style id="home">
                  <IconStyle>
                    <Icon>
                      <href>http://app.airdata.com/images/home-icon.png</href>
                    </Icon>
                    <hotSpot x="0" y="0" xunits="fraction" yunits="fraction"/>
                  </IconStyle>
                  <BalloonStyle>
                    <text>${'$'}[Message]</text>
                  </BalloonStyle>
                </Style>
                <Placemark>
                  <name>Home</name>
                  <styleUrl>#home</styleUrl>
                  <ExtendedData>
                    <Data name="Message">
                      <value>&lt;![CDATA[Home point&lt;BR&gt;HAE: ${homeHeightMeters}m&lt;BR&gt;&lt;BR&gt;&amp;nbsp;]]&gt;</value>
                    </Data>
                  </ExtendedData>
                  <Point>
                    <altitudeMode>absolute</altitudeMode>
                    <coordinates>$homeCoordinates</coordinates>
                  </Point>
                </Placemark>
                <Placemark>
                  <name>Flight Path</name>
                  <styleUrl>#copterLineStyle</styleUrl>
                  <LineString>
                    <altitudeMode>absolute</altitudeMode>
                    <coordinates>$pathCoordinates</coordinates>
                  </LineString>
                </Placemark>
              </Document>
            </kml>
        """.trimIndent()
    }
}
