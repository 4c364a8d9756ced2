package net.prilalio.posonline4s.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 
 * @Description:未读消息数量实体类
 */
public class UnreadMsgCount implements Serializable
{

    private static final long serialVersionUID = 7440866346272704441L;

    public int getUnreadMsgTotalCount()
    {
        return this.startMsgCount + this.offlineMsgCount + this.obdMsgCount + this.lowPowerMsg
                + this.areaMsgCount + this.shockMsgCount + this.fourServiceMsgCount
                + this.notifierMsgCount + this.sysMsgCount + this.otherMsgCount;
    }

    @SerializedName("ObjectID")
    private String objectID; // 对象id
    @SerializedName("startmsg")
    private int startMsgCount; // 启动号码通信消息数量
    @SerializedName("offlinemsg")
    private int offlineMsgCount;// 离线数量
    @SerializedName("obdmsg")
    private int obdMsgCount;// 未读OBD消息数量
    @SerializedName("lowpowermsg")
    private int lowPowerMsg;// 车载电池低电压告警信息
    @SerializedName("areamsg")
    private int areaMsgCount;// 区域事件提醒信息
    @SerializedName("shockmsg")
    private int shockMsgCount;// 震动告警信息
    @SerializedName("fourservicemsg")
    private int fourServiceMsgCount;// 车辆四保到期提醒信息
    @SerializedName("notifiermsg")
    private int notifierMsgCount;// 紧急通知信息
    @SerializedName("sysmsg")
    private int sysMsgCount;// 系统消息
    @SerializedName("othermsg")
    private int otherMsgCount;// 其它信息

    public UnreadMsgCount()
    {
        this.objectID = "";
        this.startMsgCount = 0;
        this.offlineMsgCount = 0;
        this.obdMsgCount = 0;
        this.lowPowerMsg = 0;
        this.areaMsgCount = 0;
        this.shockMsgCount = 0;
        this.fourServiceMsgCount = 0;
        this.notifierMsgCount = 0;
        this.sysMsgCount = 0;
        this.otherMsgCount = 0;
    }

    public UnreadMsgCount(String objectID, int startMsgCount, int offlineMsgCount, int obdMsgCount,
            int lowPowerMsg, int areaMsgCount, int shockMsgCount, int fourServiceMsgCount,
            int notifierMsgCount, int sysMsgCount, int otherMsgCount)
    {
        this.objectID = objectID;
        this.startMsgCount = startMsgCount;
        this.offlineMsgCount = offlineMsgCount;
        this.obdMsgCount = obdMsgCount;
        this.lowPowerMsg = lowPowerMsg;
        this.areaMsgCount = areaMsgCount;
        this.shockMsgCount = shockMsgCount;
        this.fourServiceMsgCount = fourServiceMsgCount;
        this.notifierMsgCount = notifierMsgCount;
        this.sysMsgCount = sysMsgCount;
        this.otherMsgCount = otherMsgCount;
    }

    public String getObjectID()
    {
        return objectID;
    }

    public void setObjectID(String objectID)
    {
        this.objectID = objectID;
    }

    public int getStartMsgCount()
    {
        return startMsgCount;
    }

    public void setStartMsgCount(int startMsgCount)
    {
        this.startMsgCount = startMsgCount;
    }

    public int getOfflineMsgCount()
    {
        return offlineMsgCount;
    }

    public void setOfflineMsgCount(int offlineMsgCount)
    {
        this.offlineMsgCount = offlineMsgCount;
    }

    public int getObdMsgCount()
    {
        return obdMsgCount;
    }

    public void setObdMsgCount(int obdMsgCount)
    {
        this.obdMsgCount = obdMsgCount;
    }

    public int getLowPowerMsg()
    {
        return lowPowerMsg;
    }

    public void setLowPowerMsg(int lowPowerMsg)
    {
        this.lowPowerMsg = lowPowerMsg;
    }

    public int getAreaMsgCount()
    {
        return areaMsgCount;
    }

    public void setAreaMsgCount(int areaMsgCount)
    {
        this.areaMsgCount = areaMsgCount;
    }

    public int getShockMsgCount()
    {
        return shockMsgCount;
    }

    public void setShockMsgCount(int shockMsgCount)
    {
        this.shockMsgCount = shockMsgCount;
    }

    public int getFourServiceMsgCount()
    {
        return fourServiceMsgCount;
    }

    public void setFourServiceMsgCount(int fourServiceMsgCount)
    {
        this.fourServiceMsgCount = fourServiceMsgCount;
    }

    public int getNotifierMsgCount()
    {
        return notifierMsgCount;
    }

    public void setNotifierMsgCount(int notifierMsgCount)
    {
        this.notifierMsgCount = notifierMsgCount;
    }

    public int getSysMsgCount()
    {
        return sysMsgCount;
    }

    public void setSysMsgCount(int sysMsgCount)
    {
        this.sysMsgCount = sysMsgCount;
    }

    public int getOtherMsgCount()
    {
        return otherMsgCount;
    }

    public void setOtherMsgCount(int otherMsgCount)
    {
        this.otherMsgCount = otherMsgCount;
    }

}
