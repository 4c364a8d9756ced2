/*
 * Serializable entry with no fields. Deserialization skips every key and leaves an empty object.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * One entry of the PIDList arrays in VOC and VehicleCheck (filled by Gson; nothing reads its
 * values yet).
 */
public class PID implements Serializable {

	private static final long serialVersionUID = -1561216418447722305L;
}
