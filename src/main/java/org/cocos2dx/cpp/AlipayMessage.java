package org.cocos2dx.cpp;

/**
 * Holds one payment result with its gold reward and amount.
 */
public class AlipayMessage {
	String result;	//支付结果返回数据
	int getgold;		//可领取金币数
	int amount;	//充值金额
}
