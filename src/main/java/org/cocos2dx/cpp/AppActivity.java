/*
 * Entry activity that, on creation, builds the shared GameUpdate object and hands itself to
 * GameHelper, keeping both reachable through static fields.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {

	public static String account = "";	//登录后由引擎写入
	public static String password = "";
	public static GameUpdate gameUpdate;	//引擎经此调用 startgame

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameUpdate = new GameUpdate(this);
		GameHelper.init(this);
	}
}
