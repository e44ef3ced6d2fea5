/*
 * Describes one exchangeable goods item: its id, image file name, text fields, a price with a
 * unit, a target amount with a unit, and exchange limits. Units come as int flags plus display
 * strings. setUnitStringByFlag fills both strings from the flags, so call it after the flags are
 * set. subExchangeTime returns how many exchanges remain, never below zero.
 */
package DataStructure;

public class GoodsBean {

	private int goodsId;
	private String imageFileName;
	private String goodsIntroduction;
	/**
	 * Numeric unit code read by setUnitStringByFlag to pick the priceUnit label; four codes are
	 * recognised there.
	 */
	private int priceUnitFlag;
	/**
	 * Either set directly or filled from priceUnitFlag by setUnitStringByFlag; nothing else keeps
	 * it in step with the flag.
	 */
	private String priceUnit;
	private int price;
	private int limitTime;
	private int exchangeTime;
	private int targetUnitFlag;
	private String targetUnit;
	private int targetNum;
	private String goodsBeCare;
	private String goodsRemarks;
	private String goodsFlow;
	private String goodsActivity;

	public int getExchangeTime() {
		return exchangeTime;
	}

	public String getGoodsActivity() {
		return goodsActivity;
	}

	public String getGoodsBeCare() {
		return goodsBeCare;
	}

	public String getGoodsFlow() {
		return goodsFlow;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public String getGoodsIntroduction() {
		return goodsIntroduction;
	}

	public String getGoodsRemarks() {
		return goodsRemarks;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public int getLimitTime() {
		return limitTime;
	}

	public int getPrice() {
		return price;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public int getPriceUnitFlag() {
		return priceUnitFlag;
	}

	public int getTargetNum() {
		return targetNum;
	}

	public String getTargetUnit() {
		return targetUnit;
	}

	public int getTargetUnitFlag() {
		return targetUnitFlag;
	}

	public void setExchangeTime(int exchangeTime) {
		this.exchangeTime = exchangeTime;
	}

	public void setGoodsActivity(String goodsActivity) {
		this.goodsActivity = goodsActivity;
	}

	public void setGoodsBeCare(String goodsBeCare) {
		this.goodsBeCare = goodsBeCare;
	}

	public void setGoodsFlow(String goodsFlow) {
		this.goodsFlow = goodsFlow;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsIntroduction(String goodsIntroduction) {
		this.goodsIntroduction = goodsIntroduction;
	}

	public void setGoodsRemarks(String goodsRemarks) {
		this.goodsRemarks = goodsRemarks;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public void setPriceUnitFlag(int priceUnitFlag) {
		this.priceUnitFlag = priceUnitFlag;
	}

	public void setTargetNum(int targetNum) {
		this.targetNum = targetNum;
	}

	public void setTargetUnit(String targetUnit) {
		this.targetUnit = targetUnit;
	}

	public void setTargetUnitFlag(int targetUnitFlag) {
		this.targetUnitFlag = targetUnitFlag;
	}

	/**
	 * Maps priceUnitFlag and targetUnitFlag to their display labels with the same four-case table.
	 * For example, flag 8104 yields "积分" and 8106 yields "元". Each switch has no default, so an
	 * unrecognised flag leaves that unit string as it was (null if never set). The two fields are
	 * resolved independently.
	 */
	public void setUnitStringByFlag() {
		switch (priceUnitFlag) {
		case 8103:
			priceUnit = "赞";
			break;
		case 8107:
			priceUnit = "体力";
			break;
		case 8104:
			priceUnit = "积分";
			break;
		case 8106:
			priceUnit = "元";
			break;
		}
		// Same table as above applied to the target unit, so both units stay consistent if the
		// table is edited in both places.
		switch (targetUnitFlag) {
		case 8103:
			targetUnit = "赞";
			break;
		case 8107:
			targetUnit = "体力";
			break;
		case 8104:
			targetUnit = "积分";
			break;
		case 8106:
			targetUnit = "元";
			break;
		}
	}

	/**
	 * Remaining exchanges, clamped at zero. For example, limitTime 5 and exchangeTime 2 give 3,
	 * while exchangeTime 5 or 7 gives 0, so the result is never negative.
	 */
	public int subExchangeTime() {
		if (limitTime>exchangeTime) {
			return limitTime-exchangeTime;
		}
		return 0;
	}
}
