/*
 * Describes one membership goods item: its id and name, a price and a sub-price, and an
 * advertising text. It also holds a preferential message, plus a bonus amount with a unit flag.
 * All fields are stored and returned as given. No price arithmetic or unit lookup happens here.
 */
package DataStructure;

public class MemberGoodsBean {

	private int memberGoodsId;
	private String memberGoodsName;
	/**
	 * Stored alongside subPrice with no derived relation; nothing here computes one from the other
	 * or checks their order.
	 */
	private int price;
	private int subPrice;
	/**
	 * The amount and its unit flag are kept as two separate ints, so the unit must be set together
	 * with the amount.
	 */
	private int preferentialAddTargetNum;
	/**
	 * Only the int flag is held here; unlike GoodsBean, this class has no method that turns the
	 * flag into a display string.
	 */
	private int preferentialAddTargetUnitFlag;
	private String preferentialMessage;
	private String memberGoodsAD;
	public String getMemberGoodsAD() {
		return memberGoodsAD;
	}

	public int getMemberGoodsId() {
		return memberGoodsId;
	}

	public String getMemberGoodsName() {
		return memberGoodsName;
	}

	public int getPreferentialAddTargetNum() {
		return preferentialAddTargetNum;
	}

	public int getPreferentialAddTargetUnitFlag() {
		return preferentialAddTargetUnitFlag;
	}

	public String getPreferentialMessage() {
		return preferentialMessage;
	}

	public int getPrice() {
		return price;
	}

	public int getSubPrice() {
		return subPrice;
	}

	public void setMemberGoodsAD(String memberGoodsAD) {
		this.memberGoodsAD = memberGoodsAD;
	}

	public void setMemberGoodsId(int memberGoodsId) {
		this.memberGoodsId = memberGoodsId;
	}

	public void setMemberGoodsName(String memberGoodsName) {
		this.memberGoodsName = memberGoodsName;
	}

	public void setPreferentialAddTargetNum(int preferentialAddTargetNum) {
		this.preferentialAddTargetNum = preferentialAddTargetNum;
	}

	public void setPreferentialAddTargetUnitFlag(
			int preferentialAddTargetUnitFlag) {
		this.preferentialAddTargetUnitFlag = preferentialAddTargetUnitFlag;
	}

	public void setPreferentialMessage(String preferentialMessage) {
		this.preferentialMessage = preferentialMessage;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setSubPrice(int subPrice) {
		this.subPrice = subPrice;
	}

}
