/*
 * Mutable holder for one pie slice, with public fields. It is not Serializable.
 */
package net.prilalio.posonline4s.bean;

/**
 * 饼图的一块: legend text, value and colour.
 */
public class ChartBean {

	public String label;
	public double value;
	public int color;

	public ChartBean(String label, double value, int color) {
		this.label = label;
		this.value = value;
		this.color = color;
	}
}
