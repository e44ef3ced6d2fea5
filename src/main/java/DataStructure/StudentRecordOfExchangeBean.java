/*
 * Plain holder for one exchange record: whether it adds, an id, an amount, a type, a remark, a
 * time string and the value after the exchange. Each value is set and read through accessors with
 * no checks.
 */
package DataStructure;

public class StudentRecordOfExchangeBean {
	/**
	 * The boolean property is read through isAdd and written through setAdd, following the bean
	 * rule that drops the is prefix from the property name.
	 */
	private boolean isAdd;
	private int exchangeId;
	private int exchangeNum;
	private String exchangeType;
	private String exchangeRemark;
	/**
	 * Kept as a caller-supplied string; nothing here parses it.
	 */
	private String exchangeTime;
	private int afterOfExchange;

	public int getAfterOfExchange() {
		return afterOfExchange;
	}

	public int getExchangeId() {
		return exchangeId;
	}

	public int getExchangeNum() {
		return exchangeNum;
	}

	public String getExchangeRemark() {
		return exchangeRemark;
	}

	public String getExchangeTime() {
		return exchangeTime;
	}

	public String getExchangeType() {
		return exchangeType;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	public void setAfterOfExchange(int afterOfExchange) {
		this.afterOfExchange = afterOfExchange;
	}
	public void setExchangeId(int exchangeId) {
		this.exchangeId = exchangeId;
	}

	public void setExchangeNum(int exchangeNum) {
		this.exchangeNum = exchangeNum;
	}

	public void setExchangeRemark(String exchangeRemark) {
		this.exchangeRemark = exchangeRemark;
	}

	public void setExchangeTime(String exchangeTime) {
		this.exchangeTime = exchangeTime;
	}

	public void setExchangeType(String exchangeType) {
		this.exchangeType = exchangeType;
	}
}
