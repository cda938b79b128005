/*
 * Holds the command name that NetWorkManager puts in the upload envelope.
 */
package com.drarinor.cxystatistics.network;

public class Command
{

	/**
	 * 用户事件流水记录
	 */
	public static final String ANALYSIS_USERBEHAVIOR_PRODUCT_RECORDUSERBEHAVIOR = "analysis.userBehavior.product.recordUserBehavior";
}
