/*
 * Read-only vehicle series entry filled from JSON. seriesId stays 0 and seriesName stays empty
 * when their keys are missing.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 汽车车系 (Gson: seriesId, seriesName).
 */
public class CarSeriers implements Serializable {

	private static final long serialVersionUID = 7419024563021890554L;

	private int seriesId;
	private String seriesName = "";

	public int getSeriesId() {
		return seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}
}
