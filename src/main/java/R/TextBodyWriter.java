package R;

import java.io.StringWriter;

/** Writes the DrawingML text body of a chart text item: its text run, or only its font as default run properties. */
public class TextBodyWriter {
    private final ChartXmlWriter m_writer;

    /** the item carries its own font, so the book is not needed here */
    public TextBodyWriter(Workbook book, ChartXmlWriter w) {
        m_writer = w;
    }

    public void writeTextContainer(B.TextItem d, StringWriter s) {
        s.write(d.m_nRotation != 0 ? "<a:bodyPr rot=\"" + d.m_nRotation * 60000 + "\"/>" : "<a:bodyPr/>");
        s.write("<a:lstStyle/><a:p>");
        if (d.m_sText == null) {
            s.write("<a:pPr>");
            writeRunProperties("a:defRPr", d, s);
            s.write("</a:pPr><a:endParaRPr/>");
        } else {
            s.write("<a:r>");
            writeRunProperties("a:rPr", d, s);
            s.write("<a:t>" + XmlText.encodeXML(d.m_sText) + "</a:t></a:r>");
        }
        s.write("</a:p>");
    }

    private void writeRunProperties(String tag, B.TextItem d, StringWriter s) {
        s.write("<" + tag);
        if (d.m_dFontSize > 0)
            s.write(" sz=\"" + Math.round(d.m_dFontSize * 100) + "\"");
        if (d.m_bBold)
            s.write(" b=\"1\"");
        if (d.m_bItalic)
            s.write(" i=\"1\"");
        if (d.m_bUnderline)
            s.write(" u=\"sng\"");
        if (d.m_bStrike)
            s.write(" strike=\"sngStrike\"");
        s.write(">");
        if (d.m_nFontColor >= 0)
            m_writer.writeSolidFill(d.m_nFontColor, s);
        if (d.m_sFontName != null)
            s.write("<a:latin typeface=\"" + XmlText.encodeXML(d.m_sFontName) + "\"/>");
        s.write("</" + tag + ">");
    }
}
