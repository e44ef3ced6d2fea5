package tool;

import DataStructure.MemberCouponBean;
import DataStructure.UserDateBean;

import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.Map;

/**
 * 应用专用工具类
 */
public class AppUtils {	
	
	/***
	 * 检查优惠或者全免优惠券，并返回改优惠后的价格
	 * @param coupon 要检查的优惠券
	 * @param price 当优惠券不适用时返回的价格
	 * @param memberType 用户年费类型 
	 * @return 应用该优惠券后，最终的价格
	 */
	public static float applyCoupon(MemberCouponBean coupon,float price,int memberType) {
		// A coupon whose member type is 0 fits every member type. A discount coupon's count is a
		// multiplier, for example a price of 50 with 0.8 gives 40.
		if(coupon==null)
			return price;
		if(coupon.getValidityMemberType()!=0&&coupon.getValidityMemberType()!=memberType)
			return price;
		
		if(!coupon.isFreeCoupon()&&(coupon.getOnlyCount()<=0||coupon.getOnlyCount()>1))
			return price;//自定义折扣须在(0,1]之间
		if(coupon.isFreeCoupon()&&(coupon.getValidityMemberType()==0||coupon.getValidityMemberType()==memberType))
			return 0;
		
		return price*coupon.getOnlyCount();
	}
	
	/**根据答案显示模式，调整题目难度级别*/
	public static int adjustByMode(int mode,int levelOrigin){
		// Mode 2 lowers the level by 8, for example 20 becomes 12. Every other mode keeps the
		// level unchanged.
		int level=levelOrigin;
		switch(mode){
		case 1:
			break;
		case 2:
			level-=8;
			break;
		}
		return level;
	}

	/**向list尾部添加arr中的元素*/
	public static <T> LinkedList<T> addAllTo(T[] arr,LinkedList<T> list){
		for(T e:arr)
			list.add(e);
		return list;
	}

	/**打印一条判断当前线程/消息，并显示结果*/
	public static void logMainThread(String tag){
		String msg="这不是主线程";
		if (Looper.getMainLooper() == Looper.myLooper())
	        msg="这是主线程";
		Log.e(tag,msg);
	}
	public static void logMap(Map<String, String> map){
		for(Map.Entry<String, String> e:map.entrySet()){
			Log.e("map:","Key = " + e.getKey() + ", Value = " + e.getValue());
		}
	}

	/**
	 * The user is read only when the range type is 1. Then the coupon's validity id must equal the
	 * user's class id.
	 */
	public static boolean isCouponValid(MemberCouponBean coupon,UserDateBean user){
		if(coupon==null)
			return false;
		//检查有效期
		if(DateUtils.isDateNotAfterToday(coupon.getValidityDate()))
			return false;
		//检查优惠券绑定关系
		if(coupon.getValidityRangeType()==1){
			if(coupon.getValidityId()!=user.getClassandgtadeid())
				return false;
		}
		coupon.getValidityRangeType();
		return true;
	}
}
