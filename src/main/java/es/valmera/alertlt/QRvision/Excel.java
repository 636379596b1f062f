/*
 * Builds and fills a workbook file at a fixed path. CreateNew parses the team XML and writes a new
 * workbook with a header row of element names and one row per crew. ExcelWrite later reopens that
 * file and finds the crew's row by the dorsal column. It puts the QR's data lines into the column
 * headed by the stage, adding that column when it is missing. Each call opens the file and, when
 * it succeeds, writes it back, so calls share only the path and the error, dorsal and etapa
 * fields.
 */
package es.valmera.alertlt.QRvision;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The check-in workbook: one row per crew from the server's team list
 * (<equipos><equipo><dorsal>..</dorsal>...</equipo></equipos>, one column per field), all crews in
 * one sheet when mixto, else one sheet per categoria. A signed crew QR
 * ("dorsal\netapa\nroadbook\nrows...\n#hash") is written into the crew's row, in the column of its stage.
 */
public class Excel {
    /**
     * Empty after a successful call; otherwise a message, which CreateNew and ExcelWrite start
     * with a line break.
     */
    public String error = "";
    public String dorsal = "";
    public String etapa = "";
    private final String fichero;

    public Excel(String fileName) {
        fichero = fileName;
        // Opens and closes the workbook only to check that it is readable; a missing file leaves a
        // message here, and CreateNew can still create the file.
        try (Workbook libro = abre()) {
        } catch (Exception e) {
            error = "No se puede abrir el libro " + fileName;
        }
    }

    private Workbook abre() throws Exception {
        try (FileInputStream in = new FileInputStream(fichero)) {
            return WorkbookFactory.create(in); // .xlsx or .xls, written back as read
        }
    }

    private void guarda(Workbook libro) throws Exception {
        try (FileOutputStream out = new FileOutputStream(fichero)) {
            libro.write(out);
        }
        // Closes the workbook after writing, so it must not be used after this call.
        libro.close();
    }

    public boolean CreateNew(String xml, boolean mixto) {
        try {
            NodeList equipos = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("equipo");
            Workbook libro = new XSSFWorkbook();
            for (int i = 0; i < equipos.getLength(); i++) {
                NodeList campos = equipos.item(i).getChildNodes();
                String hoja = mixto ? "Equipos" : campo((Element) equipos.item(i), "categoria");
                Sheet sheet = libro.getSheet(hoja);
                if (sheet == null) sheet = libro.createSheet(hoja);
                // The header is created before the first crew row, so getLastRowNum is 0 on the
                // next line and the first crew goes to row 1, after the header.
                Row cabecera = sheet.getRow(0) == null ? sheet.createRow(0) : sheet.getRow(0);
                Row fila = sheet.createRow(sheet.getLastRowNum() + 1);
                int col = 0;
                for (int j = 0; j < campos.getLength(); j++) {
                    Node n = campos.item(j);
                    if (n.getNodeType() != Node.ELEMENT_NODE) continue;
                    // The header cells are rewritten for every crew, so the last crew's element
                    // names end up as the headers.
                    cabecera.createCell(col).setCellValue(n.getNodeName());
                    fila.createCell(col++).setCellValue(n.getTextContent().trim());
                }
            }
            // When the XML has no equipo elements, one empty sheet is added so the workbook can
            // still be written.
            if (libro.getNumberOfSheets() == 0) libro.createSheet("Equipos");
            guarda(libro);
            error = "";
            return true;
        } catch (Exception e) {
            error = "\n" + e.getMessage();
            return false;
        }
    }

    private static String campo(Element e, String nombre) {
        NodeList l = e.getElementsByTagName(nombre);
        // Crews with no categoria element fall back to the "Equipos" sheet.
        return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "Equipos";
    }

    public void ExcelWrite(String qr) {
        String[] lineas = qr.split("\n");
        dorsal = lineas[0].trim();
        etapa = lineas.length > 1 ? lineas[1].trim() : "";
        StringBuilder datos = new StringBuilder();
        // Data lines start at index 3, after dorsal, stage and roadbook, and stop at the first
        // line starting with "#". For example, "12\nE2\nrb\nA\n\nB\n#h" gives dorsal 12, stage E2
        // and the cell text "A\nB".
        for (int i = 3; i < lineas.length && !lineas[i].startsWith("#"); i++)
            if (!lineas[i].isEmpty()) datos.append(lineas[i]).append("\n");
        // Stays set unless some row matches; every matching row in every sheet is written.
        error = "\nDorsal no encontrado";
        DataFormatter f = new DataFormatter();
        try {
            Workbook libro = abre();
            for (Sheet sheet : libro) {
                Row cabecera = sheet.getRow(0);
                if (cabecera == null) continue;
                // colDorsal stays 0 when no header reads "dorsal"; colEtapa is -1 until a header
                // equals the stage text.
                int colDorsal = 0, colEtapa = -1;
                for (Cell c : cabecera) {
                    if (f.formatCellValue(c).equalsIgnoreCase("dorsal")) colDorsal = c.getColumnIndex();
                    if (f.formatCellValue(c).equals(etapa)) colEtapa = c.getColumnIndex();
                }
                for (Row fila : sheet) {
                    // DataFormatter reads cells as they are displayed, so a numeric dorsal 12
                    // compares as "12".
                    if (fila.getRowNum() == 0 || !f.formatCellValue(fila.getCell(colDorsal)).trim().equals(dorsal)) continue;
                    if (colEtapa < 0) {
                        // getLastCellNum is one past the last cell, or -1 when there are none, so
                        // with 5 header cells the new stage column is index 5. It is then reused
                        // for later matches in the same sheet.
                        colEtapa = Math.max(cabecera.getLastCellNum(), 0);
                        cabecera.createCell(colEtapa).setCellValue(etapa);
                    }
                    fila.createCell(colEtapa).setCellValue(datos.toString().trim());
                    error = "";
                }
            }
            guarda(libro);
        } catch (Exception e) {
            error = "\n" + e.getMessage();
        }
    }
}
