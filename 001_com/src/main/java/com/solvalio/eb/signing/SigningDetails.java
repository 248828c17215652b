/*
 * Plain serializable holder of five public fields, with no behaviour of its own.
 */
package com.solvalio.eb.signing;

import java.io.Serializable;
import java.util.Date;

public class SigningDetails implements Serializable {
	public String name;
	public String location;
	public String reason;
	public String contactInfo;
	public Date signDate;
}
