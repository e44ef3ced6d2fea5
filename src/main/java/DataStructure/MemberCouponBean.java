/*
 * Describes one member coupon: its code and code id, a message, two boolean flags, and validity
 * data (a date string, an id, a member type and a range type). It also holds a float onlyCount.
 * Accessors only store and return values. No rule links the flags to the validity fields.
 */
package DataStructure;

public class MemberCouponBean {

	/**
	 * The field starts with a capital letter, so the setter writes this.CouponCode explicitly to
	 * tell it apart from the same-named parameter; the bean property is still couponCode through
	 * getCouponCode/setCouponCode.
	 */
	private String CouponCode;
	private int couponCodeId;
	private String couponMessage;
	// 此coupon是否为免费礼品
	private boolean isFreeCoupon;
	/**
	 * Kept as a plain string with no parsing or format check here, so comparisons against it are
	 * left to callers.
	 */
	private String validityDate;
	private int validityId;
	private int validityMemberType;
	private int validityRangeType;
	// 是否为购买后使用 且无使用期
	private boolean isUseAndNoValidity;
	/**
	 * The only float field; its value is stored and returned as given, with no rounding.
	 */
	private float onlyCount;
	public String getCouponCode() {
		return CouponCode;
	}

	public int getCouponCodeId() {
		return couponCodeId;
	}

	public String getCouponMessage() {
		return couponMessage;
	}

	public float getOnlyCount() {
		return onlyCount;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public int getValidityId() {
		return validityId;
	}
	
	
	public int getValidityMemberType() {
		return validityMemberType;
	}

	public int getValidityRangeType() {
		return validityRangeType;
	}

	/**
	 * Together with setFreeCoupon, follows the JavaBeans boolean form, so introspection names the
	 * property freeCoupon.
	 */
	public boolean isFreeCoupon() {
		return isFreeCoupon;
	}

	public boolean isUseAndNoValidity() {
		return isUseAndNoValidity;
	}

	public void setCouponCode(String CouponCode) {
		this.CouponCode = CouponCode;
	}

	public void setCouponCodeId(int couponCodeId) {
		this.couponCodeId = couponCodeId;
	}

	public void setCouponMessage(String couponMessage) {
		this.couponMessage = couponMessage;
	}

	public void setFreeCoupon(boolean isFreeCoupon) {
		this.isFreeCoupon = isFreeCoupon;
	}

	public void setOnlyCount(float onlyCount) {
		this.onlyCount = onlyCount;
	}

	public void setUseAndNoValidity(boolean isUseAndNoValidity) {
		this.isUseAndNoValidity = isUseAndNoValidity;
	}

	public void setValidityDate(String validityDate) {
		this.validityDate = validityDate;
	}

	public void setValidityId(int validityId) {
		this.validityId = validityId;
	}

	public void setValidityMemberType(int validityMemberType) {
		this.validityMemberType = validityMemberType;
	}

	public void setValidityRangeType(int validityRangeType) {
		this.validityRangeType = validityRangeType;
	}

	
}
