/*
 * Immutable pair of a calendar's display name and its provider id, both kept as strings.
 */
package ru.bravovio.digital.monthcalendarwidget.helpers;

public class CalendarInfo {

	public String get_calId() {
		return _calId;
	}
	public String get_calName() {
		return _calName;
	}
	private final String _calName;
	private final String _calId;
	public CalendarInfo(String name,  String id){
		_calName = name;
		_calId = id;
	}
}
