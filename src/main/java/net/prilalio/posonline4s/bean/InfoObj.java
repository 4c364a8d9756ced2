/*
 * Empty Serializable base. Its subclasses add the fields that map to a reply's keys.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * Base of the objects Gson reads from a reply's "Info" element; they are kept inside Serializable
 * beans such as ObjectData.
 */
public class InfoObj implements Serializable {

	private static final long serialVersionUID = 3214457823019964387L;
}
