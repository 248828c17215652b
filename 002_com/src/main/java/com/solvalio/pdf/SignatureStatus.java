package com.solvalio.pdf;

import com.solvalio.pdf.util.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

/**
 * When a signature is verified, the status will indicate the overall validity of the signature and why
 */
public class SignatureStatus {
	/**
	 * Whether or not the object was tested
	 */
	private boolean tested = false;

	/**
	 * Stores if the object test succeeded or not
	 */
	private boolean objectValid = true;

	/**
	 * Stores if documentUnmodified
	 */
	private boolean documentUnmodified = true;
	
	/**
	 * Stores if the certificates have not been revoked
	 */
	private boolean certificatesNotRevoked = true;
	
	/**
	 * Stores whether the certificates are expired or not
	 */
	private boolean certificatesNotExpired = true;
	
	/**
	 * Stores whether the timestamp is secure or not
	 */
	private boolean timestampSecure = true;
	
	/**
	 * Stores if all certificates on chain are trusted
	 */
	private boolean chainValid = true;
	
	/**
	 * Stores whether signer's identity is verified
	 */
	private boolean identityVerifiable = false;

	/**
	 * Stores if new content was added while the original content wasn't modified
	 */
	private boolean contentAdded = false;
	
	/**
	 * Whether or not the test for an error.  The validity of the signature
	 * is unknown if this happens.
	 */
	private Throwable error;

	private String errorMessage;

	/**
	 * Font used to create question glyph vector in signature status icon
	 */
	private static final Font QUESTION_FONT = new Font("sansserif", Font.BOLD, 32);

	/**
	 * Outline of a question mark, used for unknown signature status
	 */
	private static Shape questionGlyph = null;

	public boolean getChainValid() {
		return chainValid;
	}

	public void setChainValid(boolean chainValid) {
		this.chainValid = chainValid;
	}

	/**
	 * @return true if certificates have not been revoked, false otherwise
	 */
	public boolean getCertificatesNotRevoked() {
		return certificatesNotRevoked;
	}

	public void setCertificatesNotRevoked(boolean b) {
		certificatesNotRevoked = b;
	}
	
	/**
	 * @return the documentUnmodified
	 */
	public boolean getDocumentUnmodified() {
		return documentUnmodified;
	}

	/**
	 * @param documentUnmodified the documentUnmodified to set
	 */
	public void setDocumentUnmodified(boolean documentUnmodified) {
		this.documentUnmodified = documentUnmodified;
	}
	
	public boolean getTimestampSecure() {
		return timestampSecure;
	}
	
	public void setTimestampSecure(boolean timestampSecure) {
		this.timestampSecure = timestampSecure;
	}
	
	/**
	 * Valid only when tested, error-free, with no content added and every check flag true. tested
	 * and identityVerifiable both start false, so a new status is never valid until both are set.
	 */
	public boolean isSignatureValid() {
		// contentAdded alone fails validity, although getStatusText then reports the original
		// content as unmodified.
		if (error != null || !tested || contentAdded) {
			return false;
		}

		if (!objectValid) {
			return false;
		}
		
		if (!chainValid || !certificatesNotRevoked) {
			return false;
		}
	
		if (!documentUnmodified) {
			return false;
		}
		
		if (!certificatesNotExpired) {
			return false;
		}
		
		if (!timestampSecure) {
			return false;
		}
		
		if (!identityVerifiable) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * @return true if no error occurred and the signature object, the document content,
	 * the revocation status and the certificate chain are all valid, false otherwise
	 */
	public boolean isValidityUnknown() {
		// Only error, object, document, revocation and chain are checked. tested, expiry,
		// timestamp and identity are not looked at.
		if (error != null)
			return false;
		
		if (!objectValid)
			return false;
		
		if (!documentUnmodified)
			return false;
		
		if (!certificatesNotRevoked)
			return false;
		
		if (!chainValid)
			return false;
		
		return true;
	}
	
	/**
	 * @return true if an error occurred or the signature object, the document content,
	 * the revocation status or the certificate chain is invalid, false otherwise
	 */
	public boolean isSignatureNotValid() {
		// Exact negation of isValidityUnknown. The same five conditions choose the red cross in
		// paintStatusSymbol.
		if (error != null)
			return true;
		
		if (!objectValid)
			return true;
		
		if (!documentUnmodified)
			return true;
		
		if (!certificatesNotRevoked)
			return true;
		
		if (!chainValid)
			return true;
		
		return false;		
	}

	/**
	 * @return true if certificates have not expired, false otherwise
	 */
	public boolean getCertificatesNotExpired() {
		return certificatesNotExpired;
	}

	public void setCertificatesNotExpired(boolean certificatesNotExpired) {
		this.certificatesNotExpired = certificatesNotExpired;
	}

	public boolean getIdentityVerifiable() {
		return identityVerifiable;
	}

	public void setIdentityVerifiable(boolean identityVerifiable) {
		this.identityVerifiable = identityVerifiable;
	}

	public void paintStatusSymbol(Graphics2D g) {
		// Works on a copy so the hints, stroke and colour set below do not leak into the caller's
		// Graphics.
		Graphics2D g2d = (Graphics2D)g.create();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

		if (isSignatureValid()) {
			g2d.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

			g2d.setColor(Color.green.darker());

			// The check mark fits a 24 by 22 unit box at scale 1. StatusIcon scales it to the icon
			// size.
			g2d.drawLine(2, 13, 8, 18);
			g2d.drawLine(8, 18, 22, 4);

		} else if (error != null || !objectValid || !documentUnmodified || !certificatesNotRevoked || !chainValid) {
			// Same five conditions as isSignatureNotValid. Anything else that is not valid falls
			// through to the question mark.
			g2d.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

			g2d.setColor(Color.red.darker());

			g2d.drawLine(2, 2, 20, 20);
			g2d.drawLine(2, 20, 20, 2);
		} else {
			paintQuestionGlyph(g2d);
		}

		g2d.dispose();
	}

	/**
	 * Paints the question glyph used for unknown signature status
	 * 
	 * @param g2d
	 */
	private static void paintQuestionGlyph(Graphics2D g2d) {
		// The outline is built once from the first caller's font render context and then shared by
		// every instance.
		if (questionGlyph == null) {
			GlyphVector gv = QUESTION_FONT.createGlyphVector(g2d.getFontRenderContext(), "?"); //$NON-NLS-1$
			questionGlyph = gv.getOutline();
		}

		g2d.setColor(new Color(156, 198, 239));
		// The outline lies above its baseline at y=0. Shifting down by its height plus 2 brings it
		// into the icon area.
		g2d.translate(1, questionGlyph.getBounds2D().getHeight() + 2);
		g2d.fill(questionGlyph);
		g2d.setColor(Color.black);
		g2d.draw(questionGlyph);
	}

	public Icon createLargeIcon() {
		// 38 * 1.5 gives a 57 pixel square.
		return new StatusIcon(1.5);
	}
	
	public Icon createSmallIcon() {
		// 38 * 0.6 = 22.8, truncated to a 22 pixel square.
		return new StatusIcon(0.6);
	}
	
	public String getStatusText () {
		StringBuffer buffer = new StringBuffer();
		
		// The header picks one of three verdicts. Detail lines follow, each starting on a new
		// line.
		if (isSignatureValid()) {
			buffer.append(Messages.bundle.getString("SignatureIsValid") + ": ");
		} else if (!objectValid || !documentUnmodified || !certificatesNotRevoked || !chainValid) {
			buffer.append(Messages.bundle.getString("SignatureIsNotValid") + ": ");
		} else {
			buffer.append(Messages.bundle.getString("SignatureValidityIsUnknown") + ": ");
		}
		
		// An untested status gets only the not-tested line. No flag details follow.
		if (!tested) {
			buffer.append("\n- " + Messages.bundle.getString("SignatureNotTested"));
			return buffer.toString();
		}
		
		// Only one content line is shown. An object failure hides the modification state, and a
		// modification hides contentAdded.
		if (!objectValid) {
			buffer.append("\n-" + Messages.bundle.getString("SignatureObjectIsInvalid"));
		} else if (!documentUnmodified) {
			buffer.append("\n- "+Messages.bundle.getString("DocumentModified"));
		} else {
			if (contentAdded) {
				buffer.append("\n- "+Messages.bundle.getString("OriginalContentNotModifiedButContentAdded"));				
			} else {
				buffer.append("\n- "+Messages.bundle.getString("DocumentNotModified"));
			}
		}

		if (!chainValid) {
			buffer.append("\n- "+Messages.bundle.getString("InvalidCertificatesInChain"));
		}

		if (!certificatesNotRevoked) {
			buffer.append("\n- "+Messages.bundle.getString("OneOfCertificatesRevoked"));
		}
		
		if (!certificatesNotExpired) {
			buffer.append("\n- "+Messages.bundle.getString("CertificateExpiredOrNotValid"));
		}
		
		if (!timestampSecure) {
			buffer.append("\n- "+Messages.bundle.getString("SignatureTimestampNotSecure"));
		}
		
		// The identity line appears only with a valid chain. An invalid chain already has its own
		// line.
		if (chainValid && !identityVerifiable) {
			buffer.append("\n- "+Messages.bundle.getString("SignersIdentityNotVerifiable"));
		}
		
		return buffer.toString();
	}
	
	private class StatusIcon implements Icon {
		private double scale;
		
		public StatusIcon(double scale) {
			this.scale = scale;
		}
		
		public int getIconHeight() {
			return (int)(38 * scale);
		}
	
		public int getIconWidth() {
			return (int)(38 * scale);
		}
	
		public void paintIcon(Component c, Graphics g2, int x, int y) {
			Graphics2D g2d = (Graphics2D)g2;
			AffineTransform transform = g2d.getTransform();
			// Moves to the icon position, then scales. paintStatusSymbol draws at fixed coordinates from 0 to
			// about 24.
			g2d.translate(x, y);
			g2d.scale(scale, scale);
			
			paintStatusSymbol(g2d);
			
			// Restores the caller's transform because the scale was applied to the caller's
			// Graphics itself.
			g2d.setTransform(transform);
		}
	}

	public boolean getObjectValid() {
		return objectValid;
	}

	public void setObjectValid(boolean objectValid) {
		this.objectValid = objectValid;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the error
	 */
	public Throwable getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 * @param errorMessage The error message to display
	 */
	public void setErrorAndMessage (Throwable error, String errorMessage) {
		// Either may be null. A non-null error alone makes isSignatureValid false.
		this.error = error;
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the tested
	 */
	public boolean getTested() {
		return tested;
	}

	/**
	 * @param tested the tested to set
	 */
	public void setTested(boolean tested) {
		this.tested = tested;
	}

	/**
	 * @return the contentAdded
	 */
	public boolean getContentAdded() {
		return contentAdded;
	}

	/**
	 * @param contentAdded the contentAdded to set
	 */
	public void setContentAdded(boolean contentAdded) {
		this.contentAdded = contentAdded;
	}
}
