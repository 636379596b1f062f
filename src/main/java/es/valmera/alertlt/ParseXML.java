/*
 * Parses an XML file, rebuilds it as indented text in the static xml buffer, and collects
 * keycode-to-order pairs from it. The constructor resets xml, so a new instance discards whatever
 * an earlier one built. It then runs recorreDOM to write the text and creaKeycodeList to fill
 * keyCodesList; bValid becomes true only if both finish. getXML returns the buffer, writeXML saves
 * it next to the source file, and dameOrden looks up an order by keycode.
 */
package es.valmera.alertlt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseXML {
    static StringBuilder xml = new StringBuilder();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    public boolean bValid = false;
    /**
     * Current indent width in spaces. recorreNodosHijos adds 2 on entry and removes 2 on exit, so
     * it is 2 for the root's children, 4 for theirs, and so on.
     */
    int mBlancos = 0;

    List<KeyCode> keyCodesList = new ArrayList<>();

    String mFileXML;

    public ParseXML(String sXML) {
        xml.setLength(0);
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        mFileXML = sXML;
        try {
            File xmlFile = new File(sXML);
            desactivaEntidadesExternas(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document documento = builder.parse(xmlFile);
            recorreDOM(documento);
            creaKeycodeList(documento);
            // A parse error leaves this false. So does a non-integer keyCode text, and in that
            // case xml has already been fully written.
            bValid = true;
        } catch (Exception e) {
        }
    }

    private static void desactivaEntidadesExternas(DocumentBuilderFactory f) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                f.setFeature(feature, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The root must be named bluetooth (case ignored). Each element child is an order (such as
     * scrollup) whose lowercased tag becomes the order name, and its keyCode children are read as
     * ints. The names are read with getNodeName, so xml keeps only what recorreDOM wrote.
     */
    private void creaKeycodeList(Document documento) {
        String root = documento.getDocumentElement().getNodeName();
        NodeList nodeList = documento.getElementsByTagName(root);
        // Document.getElementsByTagName searches in document order starting at the root, so item 0
        // is the root itself.
        Node nodo = nodeList.item(0);

        // A root with any other name leaves keyCodesList empty without error.
        if(nodo.getNodeName().compareToIgnoreCase("bluetooth")==0) {
            for(Node nodoOrden: dameNodosHijos(nodo)) {
                String orden = nodoOrden.getNodeName().toLowerCase();
                for(Node tecla: dameNodosHijos(nodoOrden)) {
                    String tag = tecla.getNodeName();
                    String txt = getTextoDelNodo(tecla);
                    if(tag.compareToIgnoreCase("keyCode")==0) {
                        // For example, a bluetooth root with a ScrollUp child holding
                        // <keyCode>24</keyCode> adds the pair (scrollup, 24). Several keyCode
                        // children under one order add several pairs.
                        keyCodesList.add(new KeyCode(orden, Integer.parseInt(txt)));
                    }
                }
            }
        }
    }

    private List<Node> dameNodosHijos(Node nodo) {
        List<Node> nodes = new ArrayList<>();
        NodeList nodoList = nodo.getChildNodes();
        for(int i=0; i<nodoList.getLength(); i++) {
            Node n = nodoList.item(i);
            if(n.getNodeType()==Node.ELEMENT_NODE)
                nodes.add(n);
        }
        return nodes;
    }

    /**
     * Writes the root opening tag with its attributes, then its children, then the closing tag on
     * a new line; text directly inside the root is not written.
     */
    private void recorreDOM(Document documento) {
        String root = documento.getDocumentElement().getNodeName();
        NodeList nodeList = documento.getElementsByTagName(root);

        Node nodo = nodeList.item(0);
        String tag = getTAGyAtributos(nodo);

        NodeList childNodes = nodo.getChildNodes();
        //Hay que controlar el error en el caso de que nodeList sea nulo
        recorreNodosHijos(childNodes);

        //Cerrar el tag del padre
        xml.append("\n" + "</" + tag + ">");
    }

    /**
     * For each element child, writes an indent, the opening tag, any nested children, its own
     * text, then the closing tag, which is indented only when the element has element children. A
     * leaf <a>x</a> under the root becomes a newline, two spaces and <a>x</a>.
     */
    private void recorreNodosHijos(NodeList nodeList) {
        mBlancos +=2;
        for (int i=0; i < nodeList.getLength(); i++) {
            Node node =  nodeList.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE) {

                boolean tieneHijosType = tieneHijosTipoElementNode(node);
                xml.append(tabulación(mBlancos));

                String tag = getTAGyAtributos(node);
                String txt = getTextoDelNodo(node);

                if (tieneHijosType)
                    recorreNodosHijos(node.getChildNodes());

                xml.append(txt);

                if (tieneHijosType)
                    xml.append(tabulación(mBlancos));

                //Cerrar el tag
                xml.append("</" + tag + ">");
            }
        }
        mBlancos-=2;
    }

    private String getTAGyAtributos(Node node) {
        String tag = node.getNodeName();

        xml.append("<" + tag);

        if (node.hasAttributes()) {
            NamedNodeMap nodeMap = node.getAttributes();

            for(int i=0; i<nodeMap.getLength(); i++) {
                Node node1 = nodeMap.item(i);
                String attrName = node1.getNodeName();
                String attrValue = node1.getNodeValue();
                xml.append(" "+attrName+"=\""+attrValue + "\"");
            }
        }
        xml.append(">");
        return tag;
    }

    private String getTextoDelNodo(Node node) {

        NodeList myNodes = node.getChildNodes();
        StringBuilder text = new StringBuilder();

        //Captura todo nodo de tipo texto
        for(int j=0; j<myNodes.getLength(); j++) {
            Node nodeJ = myNodes.item(j);
            if(nodeJ.getNodeType() == Node.TEXT_NODE) {
                String s = nodeJ.getTextContent().replace("\n", " ");
                if(s.trim().length() > 0) text.append(s);
            }
        }
        return text.toString().trim();
    }

    private static boolean tieneHijosTipoElementNode(Node node) {
        NodeList nlist = node.getChildNodes();
        for(int i=0; i<nlist.getLength(); i++) {
            Node nodex = nlist.item(i);
            if(nodex.getNodeType() == Node.ELEMENT_NODE) return true;
        }
        return false;
    }

    private String tabulación(int t) {
        // Pads the single space to width t after a newline, giving a newline and t spaces; for
        // example, t=4 gives four spaces. t is at least 2 here, because it is raised before any
        // call.
        return String.format("\n%1$" + t + "s", " ");
    }

    public String getXML() {
        return xml.toString();
    }
    /**
     * Graba SD
     */
    public String writeXML() {
        String fichero = null;
        try {
            // Saves to a file whose name is the source name with a leading underscore, in the same
            // directory, overwriting any existing one. For example, dir/keys.xml is saved as
            // dir/_keys.xml, and that path is returned; any failure returns "???".
            File ficheroxml = new File(mFileXML);
            String parentPath = ficheroxml.getParent();
            fichero = "_"+ficheroxml.getName();
            File miFile = new File(parentPath, fichero);
            // OutputStreamWriter without a charset argument uses the platform default encoding.
            try (OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(miFile, false))) {
                fout.write(xml.toString());
                fout.flush();
            }
            fichero = parentPath + "/" + fichero;
        }
        catch (Exception e) {
            return "???";
        }
        return fichero;
    }

    /**
     * Returns the order of the first pair whose keycode matches, or the empty string when none
     * does.
     */
    public String dameOrden(int keycode) {
        String orden = "";

        for(KeyCode key: keyCodesList) {
            if(keycode == key.keycode) {
                orden = key.orden;
                break;
            }
        }
    return orden;
    }
}
