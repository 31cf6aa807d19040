/*
 * Reports a game role's details to the SDK from a JSON string argument. The type field picks a
 * stage name and, for one channel, a numeric data type. The switch must run before the channel
 * branch, because that branch reads both results. The role fields are then set one by one and sent
 * with ntUpLoadUserInfo.
 */
package com.n163.ane.core;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.n163.ane.NeteaseUtils;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

public class SetUserInfoFunction implements FREFunction {
	@Override
	public  FREObject call (FREContext freContext, FREObject[] args) {
		try {
			 String userInfoArgs = args[0].getAsString();
			 JSONObject userInfo = new JSONObject(userInfoArgs);
			 // A missing or non-numeric type reads as 0 and keeps the default ENTER_SERVER stage
			 // with datatype 0.
			 int type = userInfo.optInt("type");
			 // data type reported on the kuaifa channel; 0 means nothing to report
			 int datatype = 0; 
		  	 String stage = "USERINFO_STAGE_ENTER_SERVER" ;
		  	 // Mapping: 1 is enter server (datatype 1), 6 is leave server, 2 is pay, 3 is pay
		  	 // success (3), 4 is create role (5) and 5 is level up (4); types 6 and 2 leave
		  	 // datatype at 0.
		  	 switch(type){
			 	case 1:
					stage = "USERINFO_STAGE_ENTER_SERVER";
					datatype = 1; 
				break;
				case 6:
					stage = "USERINFO_STAGE_LEAVE_SERVER";
				break;
				case 2:
					stage = "USERINFO_STAGE_PAY";
				break;
				case 3:
					stage = "USERINFO_STAGE_PAY_SUCESS";
					datatype = 3;
				break;
				case 4:
					stage = "USERINFO_STAGE_CREATE_ROLE";
					datatype = 5;
				break;
				case 5:
					stage = "USERINFO_STAGE_LEVEL_UP";
					datatype = 4;
				break;
			}
			
			if("kuaifa".equals(SdkMgr.getInst().getChannel())){
				// Here datatype replaces the stage key; a zero datatype, such as from type 6 or 2,
				// returns before any field is set or uploaded.
				if(datatype >0 ){
			 		SdkMgr.getInst().setUserInfo("USERINFO_DATATYPE",  Integer.toString(datatype));
				}else{
					return null;
				}	
			}else{
				SdkMgr.getInst().setUserInfo("USERINFO_STAGE", stage);
				}
			// Each value comes from optString, so an absent key is sent as an empty string.
			SdkMgr.getInst().setUserInfo("USERINFO_UID", userInfo.optString("uid"));										//角色id
			SdkMgr.getInst().setUserInfo("USERINFO_NAME", userInfo.optString("name"));				//角色名称	
			SdkMgr.getInst().setUserInfo("USERINFO_GRADE", userInfo.optString("grade"));			//角色等级
			SdkMgr.getInst().setUserInfo("USERINFO_HOSTID", userInfo.optString("hostid"));		//计费id
			SdkMgr.getInst().setUserInfo("SERVER_ID", userInfo.optString("serverid"));				//服务器号
			SdkMgr.getInst().setUserInfo("USERINFO_HOSTNAME", userInfo.optString("hostname"));			//服务器名称
			SdkMgr.getInst().setUserInfo("USERINFO_BALANCE", userInfo.optString("balance"));		//余额
			SdkMgr.getInst().setUserInfo("USERINFO_VIP", userInfo.optString("vip")); 					//Vip等级
			SdkMgr.getInst().setUserInfo("USERINFO_ORG", userInfo.optString("org"));						//帮派组织
			SdkMgr.getInst().ntUpLoadUserInfo();
			//"kuaifa 第一次进入游戏要两次上报"
			if("kuaifa".equals(SdkMgr.getInst().getChannel()) && datatype == 1){
				SdkMgr.getInst().setUserInfo("USERINFO_DATATYPE", Integer.toString(2));
				SdkMgr.getInst().ntUpLoadUserInfo();				 
			}
		 } catch (Throwable t) {
			freContext.dispatchStatusEventAsync("SET_USER_INFO_ERROR", NeteaseUtils.exception2String(t));
			}
		return null;
		} 
 	}
