/*
 * Serializable placeholder with no fields. Deserialization yields an empty object whatever keys
 * the reply carries, since unknown keys are skipped.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 电子围栏信息 (AREA_MANAGE result[0]; filled by Gson, nothing reads its values yet).
 */
public class EfenceInfo implements Serializable {

	private static final long serialVersionUID = 1390264487721504718L;
}
