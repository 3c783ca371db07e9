/*
 * Carries one forum element's data as public fields: text attributes, a lock flag, linked
 * measurement ids, and a value of type T with min, max, step and enumerated values of the same
 * type.
 */
package com.se.gxl.forum.service.models;

import java.util.List;
import java.util.StringJoiner;

public class ForumElement<T> {
	
	public String mode;
	public String name;
	public String quality;
	public String unit;
	public List<ForumId> enables_measurement;

	public T value;
	public T min;
	public T max;
	public T step;
	public List<T> valuesEnum;

	public Boolean locked;

	@Override
	public String toString() {
		// Prints each field, with nulls shown as null, joined by commas inside ForumElement[...].
		return new StringJoiner(", ", ForumElement.class.getSimpleName() + "[", "]")
			.add("mode='" + mode + "'")
			.add("name='" + name + "'")
			.add("quality='" + quality + "'")
			.add("unit='" + unit + "'")
			.add("enables_measurement=" + enables_measurement)
			.add("value=" + value)
			.add("min=" + min)
			.add("max=" + max)
			.add("step=" + step)
			.add("valuesEnum=" + valuesEnum)
			.add("locked=" + locked)
			.toString();
	}
}
