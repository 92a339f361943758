/*
 * Holder for one flight with public fields and accessors that read or assign them unchanged.
 * schedule, tax, qj and zkj have only setters, so they are read through the public fields.
 * agentList has neither getter nor setter and is written and read directly.
 */
package txke.entity;

import java.util.ArrayList;

/**
 * One flight of an exact search. Every value is a string; flightNo holds the airline
 * attribute. agentList stays null until the parser meets an agent.
 */
public class TFlight {
	public String start;
	public String end;
	public String from;
	public String to;
	public String fromCity;
	public String toCity;
	public String flightNo;
	public String airways;
	public String model;
	public String schedule;
	/**
	 * Amounts are strings, so parse them before adding, since "800" + "50" as strings gives
	 * "80050" rather than 850.
	 */
	public String price;
	public String tax;
	public String date;
	public String qj;
	public String zkj;
	public String basePrice;
	public String airtax;
	public String fuelTax;
	public String cancelRule;
	/**
	 * The field and its accessors are all spelled changRule, so any lookup by property name must
	 * use that exact spelling.
	 */
	public String changRule;
	public String transferRule;
	public String remark;
	/**
	 * Check for null before iterating or calling size(), since a flight without an agent leaves
	 * this null rather than empty.
	 */
	public ArrayList<Agent> agentList;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public String getToCity() {
		return toCity;
	}

	public void setToCity(String toCity) {
		this.toCity = toCity;
	}

	public String getFlightNo() {
		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getAirways() {
		return airways;
	}

	public void setAirways(String airways) {
		this.airways = airways;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setQj(String qj) {
		this.qj = qj;
	}

	public void setZkj(String zkj) {
		this.zkj = zkj;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public String getAirtax() {
		return airtax;
	}

	public void setAirtax(String airtax) {
		this.airtax = airtax;
	}

	public String getFuelTax() {
		return fuelTax;
	}

	public void setFuelTax(String fuelTax) {
		this.fuelTax = fuelTax;
	}

	public String getCancelRule() {
		return cancelRule;
	}

	public void setCancelRule(String cancelRule) {
		this.cancelRule = cancelRule;
	}

	public String getChangRule() {
		return changRule;
	}

	public void setChangRule(String changRule) {
		this.changRule = changRule;
	}

	public String getTransferRule() {
		return transferRule;
	}

	public void setTransferRule(String transferRule) {
		this.transferRule = transferRule;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
