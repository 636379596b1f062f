/*
 * Reads a GPX file into a DOM once, in the constructor, and then builds waypoint objects from it
 * on request. The constructor parses with external entities and external DTD loading turned off,
 * then scans the root attributes to set the openrally and Rally_Navigator flags. getTracks and
 * getWPTS walk the held document and hand each point element to parseWPT, which fills a WPT from
 * the lat/lon attributes, the standard child elements and the openrally extension tags. The nwpn
 * counter is shared by every parseWPT call on one instance, so the numbers handed out depend on
 * the order and count of calls.
 */
package es.valmera.alertlt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseGPX {
    /**
     * The factory is not made namespace aware, so node names come back with their prefix as
     * written (for example openrally:wpm), and that is what every tag comparison in this class
     * matches against.
     */
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    /**
     * Stays null when parsing fails; getTracks and getWPTS test for that and return empty lists.
     */
    private Document documento = null;

    /**
     * Set only when the root element carries an attribute named exactly xmlns:openrally.
     */
    public boolean openrally = false;
    /**
     * Set only when the root creator attribute equals Rally Navigator exactly, case included.
     */
    public boolean Rally_Navigator = false;
    /**
     * Running count of waypoint-type extension tags seen across every parseWPT call on this
     * instance. It is never reset, so calling getWPTS twice continues the numbering: two typed
     * waypoints get 1 and 2 the first time and 3 and 4 the second.
     */
    private int nwpn = 0;

    public ParseGPX(File gpx) {
        // Any failure here (missing file, malformed XML, parser setup) is swallowed. The object is
        // still usable, but it reports no points and both flags stay false.
        try {
            // Must run before newDocumentBuilder, because the builder takes the factory settings
            // in force when it is created.
            desactivaEntidadesExternas(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            documento = builder.parse(gpx);
            getRoot();
        } catch (Exception e) {
        }
    }

    private static void desactivaEntidadesExternas(DocumentBuilderFactory f) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set in its own try, so a parser that does not recognise one name still
        // gets the others applied. The three names switch off external general entities, external
        // parameter entities and loading of an external DTD.
        for (String feature : features) {
            try {
                f.setFeature(feature, false);
            } catch (Exception e) {
            }
        }
    }

    private void getRoot()
    {
        // Only the root element's attributes are read. documento is non-null here, since this runs
        // right after a successful parse.
        Element gpx = documento.getDocumentElement();
        if (gpx.hasAttributes()) {
            NamedNodeMap attr = gpx.getAttributes();

            for (int j = 0; j < attr.getLength(); j++) {
                Node atributo = attr.item(j);

                String name = atributo.getNodeName();

                // Matches the raw attribute name, so a namespace declared under another prefix
                // does not set the flag.
                if(name.equals("xmlns:openrally")) {
                    openrally = true;
                }
                if(name.equals("creator")) {
                    String creador = atributo.getNodeValue();
                    if(creador.equals("Rally Navigator"))
                        Rally_Navigator = true;
                }
            }
        }
    }

    /**
     * Devuelve listado de Tracks.
     */
    public List< List<WPT>> getTracks() {

        // Flat result with one inner list per trkseg across all trk elements, so segment order is
        // kept but which trk a segment came from is not.
        List<List<WPT>> listaTracks = new ArrayList<>();

        if(documento == null) return listaTracks;

        // Returns trk elements in document order at any depth, matching the unprefixed name only.
        NodeList listaNodosTracks = documento.getElementsByTagName("trk");
        for (int i = 0; i < listaNodosTracks.getLength(); i++) {
            Node trk = listaNodosTracks.item(i);
            NodeList listaHijosTrack = trk.getChildNodes();

            for (int t = 0; t < listaHijosTrack.getLength(); t++) {
                Node trackSeg = listaHijosTrack.item(t);

                String named = trackSeg.getNodeName();
                // Only direct children named trkseg are used; whitespace text and other children
                // fail the name test.
                if (named.equals("trkseg")) {
                    List<WPT> track = new ArrayList<>();

                    NodeList trkSegList = listaHijosTrack.item(t).getChildNodes();
                    for (int k = 0; k < trkSegList.getLength(); k++) {

                        Node trkPTO = trkSegList.item(k);
                        String nodeName = trkPTO.getNodeName();
                        if(nodeName.equals("trkpt")) {
                            // Track points go through the same parseWPT, so openrally type tags on
                            // them also advance the shared nwpn counter.
                            track.add( parseWPT(trkSegList.item(k)) );
                        }
                    }

                    // An empty trkseg still adds an empty list, so the number of inner lists
                    // equals the number of segments.
                    listaTracks.add(track);
                }
            }
        }
        return listaTracks;
    }

    public ArrayList<WPT> getWPTS() {
        ArrayList<WPT> waypoints = new ArrayList<>();

        if(documento == null) return waypoints;

        // Every wpt element in document order, at any depth.
        NodeList listaWPTs = documento.getElementsByTagName("wpt");
        for (int j = 0; j < listaWPTs.getLength(); j++) {
            waypoints.add(parseWPT(listaWPTs.item(j)));
        }
        return waypoints;
    }

    /**
     * Builds a WPT in two passes: attributes first, then element children; unknown attribute and
     * child names are ignored. Non-numeric lat, lon, ele, danger, cap, distance, open or clear
     * values throw NumberFormatException, which is not caught here and reaches the caller of
     * getTracks or getWPTS.
     */
    private WPT parseWPT(Node wpt) {

        WPT waypoint = new WPT();

        if (wpt.hasAttributes()) {
            NamedNodeMap attr = wpt.getAttributes();

            for (int j = 0; j < attr.getLength(); j++) {
                Node atributo = attr.item(j);

                String name = atributo.getNodeName();
                String value = atributo.getNodeValue();

                switch (name) {
                    // <wpt lon="-0.844936" lat="41.676800">
                    case "lat":
                        waypoint.pt.setLatitude(Double.parseDouble(value));
                        break;
                    case "lon":
                        waypoint.pt.setLongitude(Double.parseDouble(value));
                        break;
                }
            }
        }

        NodeList wptNodes = wpt.getChildNodes();

        for(int i=0; i<wptNodes.getLength(); i++) {
            Node nodo =  wptNodes.item(i);
            // Element children only; whitespace text between tags is skipped by this test.
            if(nodo.getNodeType()==Node.ELEMENT_NODE) {

                String name  = nodo.getNodeName();
                String value = getTextoDelNodo(nodo);

                switch (name) {
                    // An empty ele element yields the empty string, which Double.parseDouble
                    // rejects.
                    case "ele":  waypoint.pt.setAltitude(Double.parseDouble(value)); break;
                    case "time": waypoint.setTime(value); break;
                    case "name": waypoint.name = value; break;
                    case "cmt":  waypoint.cmt  = value; break;
                    case "desc": waypoint.desc = value; break;
                    case "src":  waypoint.src  = value; break;
                    case "extensions":
                        // Reset for each extensions element; 0 marks that this block has already
                        // assigned a waypoint type.
                        int orden = -1;
                        // This is the same node as nodo at this point. nodo, name and value are
                        // then reused for the extension children, which does not disturb the outer
                        // loop because it reloads nodo at the next index.
                        NodeList ext = wpt.getChildNodes().item(i).getChildNodes();

                        for(int x=0; x<ext.getLength(); x++) {
                            nodo = ext.item(x);
                            if(nodo.getNodeType()==Node.ELEMENT_NODE) {
                                name = nodo.getNodeName();
                                value = getTextoDelNodo(nodo);

                                NamedNodeMap atributos = nodo.getAttributes();

                                // Any extension element may carry open or clear attributes, and a
                                // later one overwrites an earlier one. For example, <openrally:wpm
                                // clear="59"> gives the waypoint clear 59.
                                for (int j = 0; j < atributos.getLength(); j++) {
                                    Node atributo = atributos.item(j);
                                    String key = atributo.getNodeName();
                                    String val = atributo.getNodeValue();
                                    switch (key) {
                                        case "open":
                                            waypoint.open = Integer.parseInt(val);
                                            break;
                                        case "clear":
                                            waypoint.clear = Integer.parseInt(val);
                                            break;
                                    }
                                }

                                switch (name) {
                                    // <openrally:wpm clear="59">70</openrally:wpm>
                                    case "openrally:wpm":
                                        // Only the first type tag in a block counts. With
                                        // openrally:wpm followed by openrally:dz, tipo is wpm and
                                        // nwpn rises by one, not two.
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "wpm";
                                        // Pre-increment, so numbering starts at 1 for the first
                                        // typed point seen by the instance.
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:wpc":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "wpc";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:dt":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "dt";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:ft":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "ft";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:ass":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "ass";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:dz":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "dz";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:fz":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "fz";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:dn":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "dn";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:fn":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "fn";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:wps":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "wps";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:wpp":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "wpp";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:wpe":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "wpe";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:wpn":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "wpn";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:wpv":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "wpv";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:dss":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "dss";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;
                                    case "openrally:checkpoint":
                                        if (orden == 0) break;// Porque puede haber más de uno.
                                        waypoint.tipo = "checkpoint";
                                        waypoint.nWPN = ++nwpn;
                                        orden = 0;
                                        break;

                                    case "openrally:show_coordinates":
                                        // Set by the tag's presence alone; its text is not read.
                                        waypoint.openrally_show_coordinates = true;
                                        break;
                                    case "openrally:fuel":
                                        waypoint.openrally_fuel = true;
                                        break;
                                    case "openrally:notes":
                                        // Notes and tulip receive the trimmed direct text of the
                                        // tag, and any CDATA sections keep their line breaks.
                                        waypoint.setNotes(value);
                                        break;
                                    case "openrally:tulip":
                                        waypoint.setTulip(value);
                                        break;
                                    case "openrally:danger":
                                        // danger and cap go through Integer.parseInt, so a decimal
                                        // such as 2.5 throws, while distance accepts decimals.
                                        waypoint.openrally_danger = Integer.parseInt(value);
                                        break;
                                    case "openrally:cap":
                                        waypoint.openrally_cap = Integer.parseInt(value);
                                        break;
                                    case "openrally:distance":
                                        waypoint.openrally_distance = Double.parseDouble(value);
                                        break;

                                }
                            }
                        }
                        break;
                }
            }
        }
        return waypoint;
    }

    /**
     * Joins the direct text and CDATA children of a node, skipping pieces that are only
     * whitespace, and trims the result; text inside child elements is not included. Newlines
     * become spaces in plain text but not in CDATA. For example, <name> with text "\n  WP 1\n"
     * becomes "   WP 1 " and then "WP 1".
     */
    private String getTextoDelNodo(Node nodo) {

        NodeList myNodes = nodo.getChildNodes();
        StringBuilder text = new StringBuilder();

        for(int j=0; j<myNodes.getLength(); j++) {
            Node node = myNodes.item(j);
            if(node.getNodeType() == Node.TEXT_NODE) {
                String s = node.getTextContent().replace("\n", " ");
                if(s.trim().length() > 0) text.append(s);
            }
            if(node.getNodeType() == Node.CDATA_SECTION_NODE) {
                String s = node.getTextContent();
                if(s.trim().length() > 0) text.append(s);
            }
        }
        return text.toString().trim();
    }
} // ************* FIN DE LA CLASE ******************
