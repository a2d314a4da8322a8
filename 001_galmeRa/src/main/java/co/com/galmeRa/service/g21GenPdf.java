/*
 * Writes a one-page PDF through PDFBox to the path stored by setOutPdf, which must be called
 * before createPDF.
 */
package co.com.galmeRa.service;

import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class g21GenPdf {

	private String wOutPdf;

	public void setOutPdf(String inOutPdf) {
		wOutPdf = inOutPdf;
	}

	/**
	 * Writes a one-page PDF with a line of text at the path given by setOutPdf.
	 */
	public void createPDF() throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				// Offsets are in points from the lower-left corner, so 72, 720 is one inch in from
				// the left and one inch below the top of PDPage's default letter page.
				cs.newLineAtOffset(72, 720);
				cs.showText("PDF de prueba");
				cs.endText();
			}
			doc.save(wOutPdf);
		}
	}
}
