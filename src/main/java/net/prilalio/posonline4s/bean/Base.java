/*
 * Marker base that adds only a fixed serialVersionUID, giving subclasses a shared Serializable
 * root.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 实体基类: subclasses travel in Bundles and Intents as Serializable extras.
 */
public abstract class Base implements Serializable {

	private static final long serialVersionUID = 4925310216480458219L;
}
