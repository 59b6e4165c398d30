/*
 * Builds receipts, goods labels, price lists and sales reports as 32-byte text lines and printer
 * commands, and sends each piece through DevicesServiceUtil.getInstance() as soon as it is built.
 * A receipt starts in newPrintLocalOrderData or newPrintOrderData. These check the stored printer
 * flags, load the enabled layout rules (a list of TextViewBean) for the stored printer address,
 * and hand each rule to doPrintText, which sets size and alignment and then emits one field. The
 * goods table inside a receipt comes from printGoodsTitel plus printGoodsInfo or printGoodsInfo1,
 * which pick columns from a bit mask and pad them with helpers that count GB2312 bytes. Rules 25,
 * 26 and 27 pass tax state through two instance fields, so their order in the rule list matters.
 * initInstance must run before getInstance is used.
 */
package com.torberel.scale.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.torberel.scale.R;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.utils.bean.EmmBackData;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.ExportData;
import com.torberel.scale.utils.bean.OrderPrintBean;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;
import com.torberel.scale.utils.ormlite.beans.OrmlitePrintInfo;
import com.torberel.scale.utils.ormlite.dao.OrmlitePrintInfoDao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance holding an application Context; the public methods return nothing and
 * write through DevicesServiceUtil, while the private print*On* helpers only return padded strings
 * for them.
 */
public class PrintUtil
{
  // 打印机一行为32个字节
  private static final int LINE_BYTE_SIZE = 32;
  // 左侧文字最多为5个中文
  private static final int LEFT_TEXT_MAX_LENGTH = 5;
  private static final String TAG = "PrintUtil";
  /**
   * Used for every string resource and for every SPHelper preference read and write, including the
   * daily serial counter.
   */
  private Context mContext;
  /**
   * Rate text taken from a rule-25 bean's value and read back by rule 26; set to null at the start
   * of each rule 25, and left as it was by any receipt whose rule list has no rule 25.
   */
  private String taxRateValue;
  /**
   * Tax in cents, computed by rule 26 and added to the closing price by rule 27; rule 26 zeroes it
   * first, so a non-positive closing price leaves 0.
   */
  private double taxAmount;

  /**
   * Assigned only by initInstance.
   */
  private static PrintUtil instance;

  //初始化对象
  public static PrintUtil getInstance()
  {
    // Returns null until initInstance has run, so the instance must be created during startup
    // before anything prints.
    return instance;
  }

  /**
   * Each call replaces the shared instance, which discards the tax fields held by the previous
   * one.
   */
  public static void initInstance(Context context)
  {
    instance = new PrintUtil(context);
  }

  private PrintUtil(Context context)
  {
    this.mContext = context;
  }

  /**
   * 一个汉字算两个英文字母
   *
   * @param text
   * @return
   */
  private int getBytesLength(String text)
  {
    // Measures printed width in GB2312 bytes, where a Chinese character takes two bytes and an
    // ASCII character one; for example "单价" gives 4 and "12.5" gives 4. All padding in this class
    // subtracts these byte counts from the 32-byte line, never character counts.
    return text.getBytes(Charset.forName("GB2312")).length;
  }

  /**
   * 打印两侧对齐的文字
   *
   * @param textLift  左边的文字
   * @param textRight 右边的文字
   * @return String
   */
  private String printThreeDataOnLift(String textLift, String textMid, String textRight)
  {
    StringBuilder stringBuilder = new StringBuilder();
    // Length is checked in characters, not bytes: a name of six Chinese characters becomes its
    // first five plus "..", that is 10 + 2 = 12 bytes, which exactly fills the first column and
    // leaves no space before the middle text.
    if (textLift.length() > LEFT_TEXT_MAX_LENGTH)
    {
      textLift = textLift.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
    }
    int leftTextLength = getBytesLength(textLift);
    int rightTextLength = getBytesLength(textMid);
    int reightLength = getBytesLength(textRight);
    // 计算两侧文字中间的空格
    stringBuilder.append(textLift);
    // The middle text starts at byte 12 (32 * 3 / 8 in integer math); for example, a left text
    // "Apple" (5 bytes) gets 7 spaces. A negative margin runs the loop zero times, so overlong
    // text pushes everything to its right.
    int marginBetweenMiddleAndLeft = LINE_BYTE_SIZE * 3 / 8 - leftTextLength;
    for (int i = 0; i < marginBetweenMiddleAndLeft; i++)
    {
      stringBuilder.append(" ");
    }
    stringBuilder.append(textMid);
    // Middle and right texts share the remaining 20 bytes (32 * 5 / 8), so the right text ends at
    // byte 32; for example, "3.5" and "7.00" (3 + 4 bytes) leave 13 spaces between them.
    int marginBetweenMiddleAndRight = LINE_BYTE_SIZE * 5 / 8 - (rightTextLength + reightLength);
    for (int i = 0; i < marginBetweenMiddleAndRight; i++)
    {
      stringBuilder.append(" ");
    }
    stringBuilder.append(textRight);
    return stringBuilder.toString();
  }

  /**
   * 打印两侧对齐的文字
   *
   * @return String
   */
  private String printFourDataOnLift(String s1, String s2, String s3, String s4, int count1, int count2)
  {
    StringBuilder stringBuilder = new StringBuilder();
    if (s1.length() > LEFT_TEXT_MAX_LENGTH)
    {
      // Cuts to five characters without adding "..", unlike the three-column helper.
      s1 = s1.substring(0, LEFT_TEXT_MAX_LENGTH);
    }
    int s1Length = getBytesLength(s1);
    int s2Length = getBytesLength(s2);
    int s3Length = getBytesLength(s3);
    int s4Length = getBytesLength(s4);
    // 计算两侧文字中间的空格
    stringBuilder.append(s1);
    // count1 and count2 are the fixed byte widths of the first two columns; every caller in this
    // class passes 7 and 10, so the third column starts at byte 17.
    int marginBetweenS1AndS2 = count1 - s1Length;
    for (int i = 0; i < marginBetweenS1AndS2; i++)
    {
      stringBuilder.append(" ");
    }
    stringBuilder.append(s2);
    int marginBetweenS2AndS3 = count2 - s2Length;
    for (int i = 0; i < marginBetweenS2AndS3; i++)
    {
      stringBuilder.append(" ");
    }
    stringBuilder.append(s3);
    // The last two columns share what is left of the 32 bytes, with s4 pushed right. Callers put
    // "\n" inside s4 and it counts as one byte: with widths 7 and 10, s3 "1.3" and s4 "15.6\n"
    // leave 32 - 17 - (3 + 5) = 7 spaces, so the digits end at byte 31.
    int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - (count1 + count2) - (s3Length + s4Length);
    for (int i = 0; i < marginBetweenMiddleAndRight; i++)
    {
      stringBuilder.append(" ");
    }
    stringBuilder.append(s4);
    return stringBuilder.toString();
  }

  /**
   * 打印两侧对齐的文字
   *
   * @param textLift  左边的文字
   * @param textRight 右边的文字
   * @return String
   */
  private String printTwoDataOnLift(String textLift, String textRight)
  {
    StringBuilder stringBuilder = new StringBuilder();
    int leftTextLength = getBytesLength(textLift);
    int rightTextLength = getBytesLength(textRight);
    // 计算两侧文字中间的空格
    stringBuilder.append(textLift);
    // Pads so that the right text ends at byte 32; for example, "Paid:" (5) and "12.5" (4) get 23
    // spaces. When both texts together exceed 32 bytes no space is added and they run together. No
    // newline is added, so callers append one.
    int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - (leftTextLength + rightTextLength);

    for (int i = 0; i < marginBetweenMiddleAndRight; i++)
    {
      stringBuilder.append(" ");
    }
    stringBuilder.append(textRight);
    return stringBuilder.toString();
  }

  /**
   * 打印两侧对齐的文字
   *
   * @param textLift  左边的文字
   * @param textMid   右边的文字
   * @return String
   */
  private String printTwoDataOnCenter(String textLift, String textMid)
  {
    StringBuilder stringBuilder = new StringBuilder();
    int leftTextLength = getBytesLength(textLift);
    stringBuilder.append(textLift);
    // The second text starts at byte 24; a left text longer than 24 bytes is followed by two
    // spaces instead. For example, a "yyyy-MM-dd HH:mm:ss" timestamp is 19 bytes and gets 5
    // spaces.
    if (leftTextLength > 24)
    {
      stringBuilder.append("  ");
      stringBuilder.append(textMid);
    } else
    {
      int marginBetweenMiddleAndRight = 24 - leftTextLength;
      for (int i = 0; i < marginBetweenMiddleAndRight; i++)
      {
        stringBuilder.append(" ");
      }
      stringBuilder.append(textMid);
    }
    // Unlike the other layout helpers, this one ends the line itself.
    stringBuilder.append("\n");
    return stringBuilder.toString();
  }

  /**
   * Prints a receipt for a local order. With isRefund 0 the cash drawer opens for cash payments
   * and rule 1 advances the daily serial number; any other value does neither. Returns without
   * output when DevicesServiceUtil has no instance, or when the stored flags say there is no
   * printer or it is stopped, or the static online flag is false.
   */
  public void newPrintLocalOrderData(final int isRefund, OrmliteLocalOrder order, final List<OrmliteLocalOrderDetail> goodsList)
  {

    if (DevicesServiceUtil.getInstance() == null)
    {
      LogUtils.e(TAG, "context or application is null!");
      return;
    }

    // Both flags default to false when never stored, so printing needs "isHaveBtPrintf" to have
    // been stored as true.
    boolean isHaveBtPrintf = (boolean) SPHelper.get(mContext, "isHaveBtPrintf", false);
    boolean isStopBtPrintf = (boolean) SPHelper.get(mContext, "isStopBtPrintf", false);
    //有打印机、未停用且在线时才可以打印
    if (isHaveBtPrintf && !isStopBtPrintf && DevicesServiceUtil.isPrintfOnline)
    {
      //收银员
      String cashier = mContext.getString(R.string.owner);

      //商户信息
      UserInfo user = (UserInfo) SPHelper.getObject(mContext, "userInfo");


      // Stays null if the DAO throws SQLException; then only the drawer command and the two
      // closing blank lines reach the printer.
      List<TextViewBean> btPrintf = null;
      try
      {
        //使用的打印机ID
        String id = (String) SPHelper.get(mContext, "btPrintfAddress", null);
        // The lookup key is the stored printer address; when none is stored the DAO receives null.
        OrmlitePrintInfo printInfo = new OrmlitePrintInfoDao().getBtPrintInfoForId(id);
        if (printInfo != null)
        {
          String info = printInfo.getInfo();
          // SPHelper deserialises the row's info string into the rule list; when no row exists for
          // this address, the built-in default rules are used instead.
          btPrintf = (List<TextViewBean>) SPHelper.stringToObject(info);
        } else
        {
          btPrintf = ScaleUtil.getDefBtPrintfList(mContext);
        }
      } catch (SQLException e)
      {
        e.printStackTrace();
      }


      //是现金支付则直接开钱箱
      if (order.getPayType() == 0 && isRefund == 0)
      {
        // The drawer command goes out before any receipt text, and only for payType 0 on a print
        // with isRefund 0.
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.open_cashbox());
      }


      // This default list is used only for the log lines here; the rules that print come from
      // btPrintf.
      List<TextViewBean> printfList = ScaleUtil.getDefBtPrintfList(mContext);
      LogUtils.d("DevicesService", "默认规则 size = " + printfList.size());

      if (btPrintf != null && btPrintf.size() > 0)
      {
        LogUtils.d("DevicesService", "默认规则 size = " + printfList.size() + " 实际规则 size = " + btPrintf.size());
        for (TextViewBean bean : btPrintf)
        {
          // Unchecked rules are skipped, and the others print in list order, which becomes the
          // receipt's top-to-bottom order.
          if (!bean.isCheck())
            continue;
          doPrintText(isRefund, bean, cashier, user, goodsList, order);
        }
      }

      //打印2个空行
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      // Two blank lines end every receipt, even when no rule printed anything.
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    }
  }

  /**
   * Same flow as newPrintLocalOrderData for a stored order, except that the cashier name can come
   * from employee data and the default rule list is not logged.
   */
  public void newPrintOrderData(final int isRefund, OrmliteOrder order, final List<OrmliteOrderDetail> goodsList)
  {
    if (DevicesServiceUtil.getInstance() == null)
    {
      LogUtils.e(TAG, "context or application is null!");
      return;
    }

    boolean isHaveBtPrintf = (boolean) SPHelper.get(mContext, "isHaveBtPrintf", false);
    boolean isStopBtPrintf = (boolean) SPHelper.get(mContext, "isStopBtPrintf", false);
    //有打印机、未停用且在线时才可以打印
    if (isHaveBtPrintf && !isStopBtPrintf && DevicesServiceUtil.isPrintfOnline)
    {
      //收银员
      String cashier = mContext.getString(R.string.owner);
      //商户信息
      UserInfo user = (UserInfo) SPHelper.getObject(mContext, "userInfo");


      // Boss login is assumed when the flag was never stored; the default cashier name is replaced
      // when a non-boss user is logged in or when the order records an employee id.
      if (!(boolean) SPHelper.get(mContext, "isBossLogin", true) || order.getEmployeeId() > 0)
      {
        // Id 0 means the nickname of the employee stored in preferences; a positive id is resolved
        // through SPHelper, and an empty name keeps the default.
        if (order.getEmployeeId() == 0)
        {
          EmployeeInfo employee = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
          if (employee != null)
            cashier = employee.getNickname();
        } else
        {
          String employeeName = SPHelper.getEmployeeName(mContext, order.getEmployeeId());
          if (!ScaleUtil.isStringEmpty(employeeName))
            cashier = employeeName;
        }
      }




      // As in the local variant, an SQLException leaves this null, so no rule prints.
      List<TextViewBean> btPrintf = null;
      try
      {
        //使用的打印机ID
        String id = (String) SPHelper.get(mContext, "btPrintfAddress", null);
        OrmlitePrintInfo printInfo = new OrmlitePrintInfoDao().getBtPrintInfoForId(id);
        if (printInfo != null)
        {
          String info = printInfo.getInfo();
          btPrintf = (List<TextViewBean>) SPHelper.stringToObject(info);
        } else
        {
          btPrintf = ScaleUtil.getDefBtPrintfList(mContext);
        }
      } catch (SQLException e)
      {
        e.printStackTrace();
      }


      //是现金支付则直接开钱箱
      if (order.getPayType() == 0 && isRefund == 0)
      {
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.open_cashbox());
      }


      if (btPrintf != null && btPrintf.size() > 0)
      {
        for (TextViewBean bean : btPrintf)
        {
          if (!bean.isCheck())
            continue;
          // The argument types select the OrmliteOrder overload of doPrintText.
          doPrintText(isRefund, bean, cashier, user, goodsList, order);
        }
      }

      //打印2个空行
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    }
  }

  /**
   * Emits one receipt field for a local order: first the size and alignment commands, then the
   * content chosen by bean.getNumber(). Numbers without a case print no content, but the size and
   * alignment commands have already been sent.
   */
  private void doPrintText(int isRefund, TextViewBean bean, String cashier, UserInfo user, final List<OrmliteLocalOrderDetail> goodsList, OrmliteLocalOrder order)
  {
    //设置字体大小
    switch (bean.getSize())
    {
      // Only sizes 1 to 3 send a command; any other value leaves in place whichever size command
      // was sent last.
      case 1:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
        break;
      case 2:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
        break;
      case 3:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.three_height());
        break;
    }

    //设置打印位置
    switch (bean.getLocation())
    {
      // Likewise, only locations 1 to 3 send an alignment command.
      case 1:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
        break;
      case 2:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
        break;
      case 3:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_right());
        break;
    }

    // The serial counter and the start-of-day time of its last reset are kept in preferences, so
    // the count survives restarts; they are read for every rule although only rule 1 uses them.
    int printNumberNow = (int) SPHelper.get(mContext, "printNumberNow", 1);
    long printNumberTime = (long) SPHelper.get(mContext, "printNumberTime", 0l);


    switch (bean.getNumber())
    {
      //流水号
      case 1:
        //补打不更新流水号
        if (isRefund == 0)
        {
          try
          {
            long beginTime = TimeUlit.getDateStartTime(System.currentTimeMillis());
            // Resets once per day: when today's start time is later than the stored one, the
            // stored time moves to today and the count restarts at 0, so the first receipt of the
            // day gets 1. A ParseException skips the reset but still increments.
            if (beginTime > printNumberTime)
            {
              SPHelper.put(mContext, "printNumberTime", beginTime);
              printNumberNow = 0;
            }
          } catch (ParseException e)
          {
            e.printStackTrace();
          }
          printNumberNow++;

          // Wraps after 999: a stored 999 on the same day becomes 1000 and then 1. The new value
          // is stored before it prints.
          if (printNumberNow > 999)
            printNumberNow = 1;

          SPHelper.put(mContext, "printNumberNow", printNumberNow);
        }
        // With isRefund other than 0, the stored value prints unchanged, and a counter that was
        // never stored prints as 1.
        if (bean.isShowtitle())
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.serial_number) + ":" + printNumberNow + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(printNumberNow + "\n");
        }
        break;
      case 2:
        // Rule 2 is a blank line.
        DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
        break;
      case 3:
        if (bean.isShowtitle())
        {
          // The shop name, phone and address rules print nothing when no user info is stored.
          if (user != null)
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.shop_name) + ":" + user.getShopName() + "\n");
          }
        } else
        {
          if (user != null)
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(user.getShopName() + "\n");
          }
        }
        break;
      case 4:
        if (bean.isShowtitle())
        {
          // With a title, the order timestamp prints, converted from seconds to milliseconds;
          // without a title, the current time prints instead.
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.time1) + ":" + TimeUlit.timeMillisToDateStr(order.getOrderTimestamp() * 1000L, "yyyy-MM-dd HH:mm:ss") + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");
        }
        break;
      case 5:
        if (bean.isShowtitle())
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.cashier) + ":" + cashier + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(cashier + "\n");
        }
        break;
      case 6:
        // 32 dashes fill exactly one line.
        DevicesServiceUtil.getInstance().sendTextToPrintf("--------------------------------\n");
        break;
      case 7:
        // Rule 7 is the goods table; its value is the column bit mask read by printGoodsTitel and
        // printGoodsInfo1.
        printGoodsTitel(bean.getValue());
        DevicesServiceUtil.getInstance().sendTextToPrintf("--------------------------------\n");
        printGoodsInfo1(bean.getValue(), goodsList);
        break;
      case 8:
        String payableAmount = mContext.getString(R.string.payable_amount) + ":";
        // Amounts are in cents. A negative total switches to the refund label and the absolute
        // value prints divided by 100; for example, -1250 prints 12.5 under the refund label.
        if (order.getOrderTotalPrices() < 0)
        {
          payableAmount = mContext.getString(R.string.refundable_amount) + ":";
        }
        if (!bean.isShowtitle())
        {
          payableAmount = "";
        }
        DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payableAmount, String.valueOf(DoubleOperation.div(Math.abs(order.getOrderTotalPrices()), 100, 2))) + "\n");
        break;
      case 9:
        String payType = mContext.getString(R.string.payment_method) + ":";
        if (!bean.isShowtitle())
        {
          payType = "";
        }
        // The credit label prints when orderType is 2 and a customer is attached; otherwise
        // payType decides, and payType values other than 0, 1 and 2 print no line at all.
        if (order.getOrderType() == 2 && order.getCustomID() != 0)
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.credit)) + "\n");
        } else
        {
          switch (order.getPayType())
          {
            case 0:
              DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.cash)) + "\n");
              break;
            case 1:
              DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.wechat)) + "\n");
              break;
            case 2:
              DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.alipay)) + "\n");
              break;
          }
        }
        break;
      case 10:
        if (user != null)
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.shop_phone) + ":" + user.getShopTelephoneNo() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(user.getShopTelephoneNo() + "\n");
          }
        }
        break;
      case 11:
        if (user != null)
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.shop_address) + ":" + user.getShopAddress() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(user.getShopAddress() + "\n");
          }
        }
        break;
      case 12:
        // Customer rules 12, 13, 14 and 21 need a nonzero customer id and a non-empty field;
        // otherwise they print nothing.
        if (order.getCustomID() != 0 && !ScaleUtil.isStringEmpty(order.getCustomName()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_name) + ":" + order.getCustomName() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomName() + "\n");
          }
        }
        break;
      case 13:
        if (order.getCustomID() != 0 && !ScaleUtil.isStringEmpty(order.getCustomPhone()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_phone) + ":" + order.getCustomPhone() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomPhone() + "\n");
          }
        }
        break;
      case 14:
        if (order.getCustomID() != 0 && !ScaleUtil.isStringEmpty(order.getCustomAddress()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_address) + ":" + order.getCustomAddress() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomAddress() + "\n");
          }
        }
        break;
      case 15:
        if (!ScaleUtil.isStringEmpty(bean.getValue()))
        {
          // Rule 15's value is a file path; nothing prints when the path is empty or the file is
          // missing.
          File file = new File(bean.getValue());
          if (file.exists())
          {
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
            // Before the image, size is forced to normal and alignment to center, and a line feed
            // is sent on each side.
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_image(bean.getValue()));
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
          }
        }
        break;
      case 16:
        if (!ScaleUtil.isStringEmpty(bean.getValue()))
        {
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
          // Rule 16 prints its value as a Code 128 barcode with the same framing as the image,
          // after the sub-text setting command.
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_bar_code128_sub_text(2));
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_bar_code128(bean.getValue()));
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
        }
        break;
      case 17:
        if (!ScaleUtil.isStringEmpty(bean.getValue()))
        {
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
          // Rule 17 prints its value as a QR code with the same framing.
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_qrCode_image(bean.getValue()));
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
        }
        break;
      case 18:
        String discountPrice = mContext.getString(R.string.discount_amount) + ":";
        if (!bean.isShowtitle())
        {
          discountPrice = "";
        }
        // The discount always prints as an absolute cents value divided by 100, under a single
        // label whatever its sign.
        DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(discountPrice, String.valueOf(DoubleOperation.div(Math.abs(order.getOrderDiscountMoney()), 100, 2))) + "\n");
        break;
      case 19:
        String discountPrice1 = mContext.getString(R.string.paid_amount) + ":";
        // The sign of the closing price switches between the paid and refunded labels; the printed
        // value is its absolute value divided by 100.
        if (order.getOrderClosingPrices() < 0)
        {
          discountPrice1 = mContext.getString(R.string.refunded_amount) + ":";
        }
        if (!bean.isShowtitle())
        {
          discountPrice1 = "";
        }
        DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(discountPrice1, String.valueOf(DoubleOperation.div(Math.abs(order.getOrderClosingPrices()), 100, 2))) + "\n");
        break;
      case 25:
        // Clearing first means that a rule 25 on a non-positive closing price prints nothing and
        // makes a later rule 26 on the same receipt use rate 0.
        taxRateValue = null;
        if (order.getOrderClosingPrices() > 0)
        {
          String taxRate = mContext.getString(R.string.tax_rate) + ":";
          String taxRateV;
          if (!bean.isShowtitle())
          {
            taxRate = "";
          }
          // The value prints with " %" appended and is kept for rule 26; an empty value prints "0
          // %" and keeps null.
          if (!ScaleUtil.isStringEmpty(bean.getValue()))
          {
            taxRateV = bean.getValue() + " %";
            taxRateValue = bean.getValue();
          } else
          {
            taxRateV = "0 %";
          }
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(taxRate, taxRateV) + "\n");
        }
        break;
      case 26:
        // Zeroed first, so a rule 27 after this rule never sees an earlier receipt's tax.
        taxAmount = 0;
        if (order.getOrderClosingPrices() > 0)
        {
          double taxVal;
          String tax = mContext.getString(R.string.tax) + ":";
          if (!bean.isShowtitle())
          {
            tax = "";
          }
          // The rate must parse as a number; Double.parseDouble throws NumberFormatException
          // otherwise, and nothing here catches it.
          if (!ScaleUtil.isStringEmpty(taxRateValue))
          {
            taxVal = Double.parseDouble(taxRateValue);
          } else
          {
            taxVal = 0;
          }
          // The rate becomes a fraction with four decimals and is multiplied by the cents amount;
          // for example, rate "6" and closing price 10000 give 0.06 * 10000 = 600 cents, shown as
          // 600 / 100.
          taxAmount = DoubleOperation.mul(DoubleOperation.div(taxVal, 100, 4), Math.abs(order.getOrderClosingPrices()));
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(tax, String.valueOf(DoubleOperation.div(taxAmount, 100, 2))) + "\n");
        }
        break;
      case 27:
        if (order.getOrderClosingPrices() > 0)
        {
          String total = mContext.getString(R.string.total_money) + ":";
          if (!bean.isShowtitle())
          {
            total = "";
          }
          // Total is tax plus closing price: 600 + 10000 = 10600 cents, shown divided by 100. It
          // uses whatever taxAmount holds, so rule 26 must come before rule 27 in the list.
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(total, String.valueOf(DoubleOperation.div(DoubleOperation.add(taxAmount, Math.abs(order.getOrderClosingPrices())), 100, 2))) + "\n");
        }
        break;
      case 21:
        if (order.getCustomID() != 0 && !ScaleUtil.isStringEmpty(order.getCustomComment()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_notes) + ":" + order.getCustomComment() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomComment() + "\n");
          }
        }
        break;
      case 100:
        if (bean.isShowtitle())
        {
          // Rule 100 is free text, with the bean's text as the label and its value as the content.
          DevicesServiceUtil.getInstance().sendTextToPrintf(bean.getText() + ":" + bean.getValue() + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(bean.getValue() + "\n");
        }
    }

  }

  /**
   * Stored-order twin of the previous method. It differs only in the goods table it calls
   * (printGoodsInfo), its credit test, and using the guest id instead of the customer id for the
   * customer rules.
   */
  private void doPrintText(int isRefund, TextViewBean bean, String cashier, UserInfo user, final List<OrmliteOrderDetail> goodsList, OrmliteOrder order)
  {
    //设置字体大小
    switch (bean.getSize())
    {
      case 1:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
        break;
      case 2:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
        break;
      case 3:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.three_height());
        break;
    }

    //设置打印位置
    switch (bean.getLocation())
    {
      case 1:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
        break;
      case 2:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
        break;
      case 3:
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_right());
        break;
    }

    // Uses the same counter keys as the local variant, so local and stored orders share one daily
    // serial sequence.
    int printNumberNow = (int) SPHelper.get(mContext, "printNumberNow", 1);
    long printNumberTime = (long) SPHelper.get(mContext, "printNumberTime", 0l);


    switch (bean.getNumber())
    {
      //流水号
      case 1:
        //补打不更新流水号
        if (isRefund == 0)
        {
          try
          {
            long beginTime = TimeUlit.getDateStartTime(System.currentTimeMillis());
            if (beginTime > printNumberTime)
            {
              SPHelper.put(mContext, "printNumberTime", beginTime);
              printNumberNow = 0;
            }
          } catch (ParseException e)
          {
            e.printStackTrace();
          }
          printNumberNow++;

          if (printNumberNow > 999)
            printNumberNow = 1;

          SPHelper.put(mContext, "printNumberNow", printNumberNow);
        }
        if (bean.isShowtitle())
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.serial_number) + ":" + printNumberNow + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(printNumberNow + "\n");
        }
        break;
      case 2:
        DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
        break;
      case 3:
        if (bean.isShowtitle())
        {
          if (user != null)
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.shop_name) + ":" + user.getShopName() + "\n");
          }
        } else
        {
          if (user != null)
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(user.getShopName() + "\n");
          }
        }
        break;
      case 4:
        if (bean.isShowtitle())
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.time1) + ":" + TimeUlit.timeMillisToDateStr(order.getOrderTimestamp() * 1000L, "yyyy-MM-dd HH:mm:ss") + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");
        }
        break;
      case 5:
        if (bean.isShowtitle())
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.cashier) + ":" + cashier + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(cashier + "\n");
        }
        break;
      case 6:
        DevicesServiceUtil.getInstance().sendTextToPrintf("--------------------------------\n");
        break;
      case 7:
        printGoodsTitel(bean.getValue());
        DevicesServiceUtil.getInstance().sendTextToPrintf("--------------------------------\n");
        // Rows come from printGoodsInfo, which reads OrmliteOrderDetail fields.
        printGoodsInfo(bean.getValue(), goodsList);
        break;
      case 8:
        String payableAmount = mContext.getString(R.string.payable_amount) + ":";
        if (order.getOrderTotalPrices() < 0)
        {
          payableAmount = mContext.getString(R.string.refundable_amount) + ":";
        }

        if (!bean.isShowtitle())
        {
          payableAmount = "";
        }
        DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payableAmount, String.valueOf(DoubleOperation.div(Math.abs(order.getOrderTotalPrices()), 100, 2))) + "\n");
        break;
      case 9:
        String payType = mContext.getString(R.string.payment_method) + ":";
        if (!bean.isShowtitle())
        {
          payType = "";
        }
        // Credit here requires a nonzero moneyType together with a nonzero guest id.
        if (order.getMoneyType() != 0 && order.getGuestId() != 0)
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.credit)) + "\n");
        } else
        {

          switch (order.getPayType())
          {
            case 0:
              DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.cash)) + "\n");
              break;
            case 1:
              DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.wechat)) + "\n");
              break;
            case 2:
              DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(payType, mContext.getString(R.string.alipay)) + "\n");
              break;
          }
        }
        break;
      case 10:
        if (user != null)
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.shop_phone) + ":" + user.getShopTelephoneNo() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(user.getShopTelephoneNo() + "\n");
          }
        }
        break;
      case 11:
        if (user != null)
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.shop_address) + ":" + user.getShopAddress() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(user.getShopAddress() + "\n");
          }
        }
        break;
      case 12:
        // The customer rules check the guest id in this variant.
        if (order.getGuestId() != 0 && !ScaleUtil.isStringEmpty(order.getCustomName()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_name) + ":" + order.getCustomName() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomName() + "\n");
          }
        }
        break;
      case 13:
        if (order.getGuestId() != 0 && !ScaleUtil.isStringEmpty(order.getCustomPhone()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_phone) + ":" + order.getCustomPhone() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomPhone() + "\n");
          }
        }
        break;
      case 14:
        if (order.getGuestId() != 0 && !ScaleUtil.isStringEmpty(order.getCustomAddress()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_address) + ":" + order.getCustomAddress() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomAddress() + "\n");
          }
        }
        break;
      case 15:
        if (!ScaleUtil.isStringEmpty(bean.getValue()))
        {
          File file = new File(bean.getValue());
          if (file.exists())
          {
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_image(bean.getValue()));
            DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
          }
        }
        break;
      case 16:
        if (!ScaleUtil.isStringEmpty(bean.getValue()))
        {
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_bar_code128_sub_text(2));
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_bar_code128(bean.getValue()));
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
        }
        break;
      case 17:
        if (!ScaleUtil.isStringEmpty(bean.getValue()))
        {
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_qrCode_image(bean.getValue()));
          DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.print_linefeed());
        }
        break;
      case 18:
        String discountPrice = mContext.getString(R.string.discount_amount) + ":";
        if (!bean.isShowtitle())
        {
          discountPrice = "";
        }
        DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(discountPrice, String.valueOf(DoubleOperation.div(Math.abs(order.getOrderDiscountMoney()), 100, 2))) + "\n");
        break;
      case 19:
        String discountPrice1 = mContext.getString(R.string.paid_amount) + ":";
        if (order.getOrderClosingPrices() < 0)
        {
          discountPrice1 = mContext.getString(R.string.refunded_amount) + ":";
        }

        if (!bean.isShowtitle())
        {
          discountPrice1 = "";
        }
        DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(discountPrice1, String.valueOf(DoubleOperation.div(Math.abs(order.getOrderClosingPrices()), 100, 2))) + "\n");
        break;
      case 25:
        taxRateValue = null;
        if (order.getOrderClosingPrices() > 0)
        {
          String taxRate = mContext.getString(R.string.tax_rate) + ":";
          String taxRateV;
          if (!bean.isShowtitle())
          {
            taxRate = "";
          }
          if (!ScaleUtil.isStringEmpty(bean.getValue()))
          {
            taxRateV = bean.getValue() + " %";
            taxRateValue = bean.getValue();
          } else
          {
            taxRateV = "0 %";
          }
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(taxRate, taxRateV) + "\n");
        }
        break;
      case 26:
        taxAmount = 0;
        if (order.getOrderClosingPrices() > 0)
        {
          double taxVal;
          String tax = mContext.getString(R.string.tax) + ":";
          if (!bean.isShowtitle())
          {
            tax = "";
          }
          if (!ScaleUtil.isStringEmpty(taxRateValue))
          {
            taxVal = Double.parseDouble(taxRateValue);
          } else
          {
            taxVal = 0;
          }
          // Same tax formula as the local variant, writing the same shared field that rule 27
          // reads.
          taxAmount = DoubleOperation.mul(DoubleOperation.div(taxVal, 100, 4), Math.abs(order.getOrderClosingPrices()));
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(tax, String.valueOf(DoubleOperation.div(taxAmount, 100, 2))) + "\n");
        }
        break;
      case 27:
        if (order.getOrderClosingPrices() > 0)
        {
          String total = mContext.getString(R.string.total_money) + ":";
          if (!bean.isShowtitle())
          {
            total = "";
          }
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(total, String.valueOf(DoubleOperation.div(DoubleOperation.add(taxAmount, Math.abs(order.getOrderClosingPrices())), 100, 2))) + "\n");
        }
        break;
      case 21:
        if (order.getGuestId() != 0 && !ScaleUtil.isStringEmpty(order.getCustomComment()))
        {
          if (bean.isShowtitle())
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.customer_notes) + ":" + order.getCustomComment() + "\n");
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(order.getCustomComment() + "\n");
          }
        }
        break;
      case 100:
        if (bean.isShowtitle())
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(bean.getText() + ":" + bean.getValue() + "\n");
        } else
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(bean.getValue() + "\n");
        }
        break;
    }

  }

  /**
   * Prints goods rows for a local order. Bits of the parsed value select columns in a fixed order:
   * 1 name, 2 unit price, 4 quantity or weight, 8 subtotal. For example, value "13" (1 + 4 + 8)
   * gives name, weight and subtotal. Fewer than two selected columns prints no rows.
   */
  private void printGoodsInfo1(String value, List<OrmliteLocalOrderDetail> goodsList)
  {
    if (!ScaleUtil.isStringEmpty(value))
    {
      // A non-numeric value throws NumberFormatException; an empty value prints nothing.
      int flag = Integer.parseInt(value);
      List<String> list = new ArrayList<>();
      // The codes "6" to "9" added here are the keys that getText understands.
      if ((flag & 1) == 1)
      {
        list.add("6");
      }
      if ((flag & 2) == 2)
      {
        list.add("7");
      }
      if ((flag & 4) == 4)
      {
        list.add("8");
      }
      if ((flag & 8) == 8)
      {
        list.add("9");
      }
      int length = list.size();
      String[] strs = new String[length];
      list.toArray(strs);
      if (length > 1)
      {
        if (length == 4)
        {
          // With all four columns, each good takes two lines: the name alone, then price, quantity
          // and subtotal in the four-column layout with an empty first column.
          if (goodsList != null && goodsList.size() > 0)
          {
            for (int i = 0; i < goodsList.size(); i++)
            {
              DevicesServiceUtil.getInstance().sendTextToPrintf(goodsList.get(i).getGoodsName() + "\n");
              String text;
              double price;
              // Unit 5 is priced per piece, so the subtotal is price times count; any other unit
              // is treated as weighed.
              if (goodsList.get(i).getUnit() == 5)
              {
                // For example, 250 cents each with count 3 gives 750 / 100 = 7.5. Counts are taken
                // as absolute values, so refund lines print positive numbers.
                price = DoubleOperation.div(goodsList.get(i).getPrices() * Math.abs(goodsList.get(i).getCount()), 100, 2);
                text = printFourDataOnLift("", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(goodsList.get(i).getPrices(), 100, 2), "#.##"),
                  Math.abs(goodsList.get(i).getCount()) + mContext.getString(R.string.count), price + "\n", 7, 10);
              } else
              {
                // Weight in grams times price in cents, divided by 100000 (1000 for grams and 100
                // for cents): 1300 g at 1200 gives 1,560,000 / 100000 = 15.6.
                price = DoubleOperation.div(Math.abs(goodsList.get(i).getWeight()) * goodsList.get(i).getPrices(), 100000, 2);
                text = printFourDataOnLift("", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(goodsList.get(i).getPrices(), 100, 2), "#.##"),
                  ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(goodsList.get(i).getWeight()), 1000, 3), "#.###"), price + "\n", 7, 10);
              }
              DevicesServiceUtil.getInstance().sendTextToPrintf(text);
            }
          }
        } else
        {
          String str;
          // Unlike the four-column branch, this loop does not check goodsList for null, so callers
          // must pass a list.
          for (int i = 0; i < goodsList.size(); i++)
          {
            switch (length)
            {
              case 1:
                str = getText(strs[0], goodsList.get(i));
                break;
              case 2:
                // With two columns, the first is left-aligned and the second ends at byte 32; with
                // three, the first column is 12 bytes wide and the last ends at byte 32.
                str = printTwoDataOnLift(getText(strs[0], goodsList.get(i)), getText(strs[1], goodsList.get(i)));
                break;
              case 3:
                str = printThreeDataOnLift(getText(strs[0], goodsList.get(i)), getText(strs[1], goodsList.get(i)), getText(strs[2], goodsList.get(i)));
                break;
              default:
                str = "";
            }
            // Each row gets its newline here; the four-column rows carry theirs inside the
            // subtotal text.
            DevicesServiceUtil.getInstance().sendTextToPrintf(str + "\n");
          }
        }
      }
    }
  }

  /**
   * Same column selection and layout as printGoodsInfo1, reading the OrmliteOrderDetail getters.
   */
  private void printGoodsInfo(String value, List<OrmliteOrderDetail> goodsList)
  {
    if (!ScaleUtil.isStringEmpty(value))
    {
      int flag = Integer.parseInt(value);
      List<String> list = new ArrayList<>();
      if ((flag & 1) == 1)
      {
        list.add("6");
      }
      if ((flag & 2) == 2)
      {
        list.add("7");
      }
      if ((flag & 4) == 4)
      {
        list.add("8");
      }
      if ((flag & 8) == 8)
      {
        list.add("9");
      }
      int length = list.size();
      String[] strs = new String[length];
      list.toArray(strs);
      if (length > 1)
      {
        if (length == 4)
        {
          if (goodsList != null && goodsList.size() > 0)
          {
            for (int i = 0; i < goodsList.size(); i++)
            {
              DevicesServiceUtil.getInstance().sendTextToPrintf(goodsList.get(i).getGoodName() + "\n");
              String text;
              double price;
              if (goodsList.get(i).getOrderGoodUnit() == 5)
              {
                price = DoubleOperation.div(goodsList.get(i).getOrderGoodPrices() * Math.abs(goodsList.get(i).getOrderGoodCount()), 100, 2);
                text = printFourDataOnLift("", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(goodsList.get(i).getOrderGoodPrices(), 100, 2), "#.##"),
                  Math.abs(goodsList.get(i).getOrderGoodCount()) + mContext.getString(R.string.count), price + "\n", 7, 10);
              } else
              {
                // Same grams-times-cents formula divided by 100000 as the local variant.
                price = DoubleOperation.div(Math.abs(goodsList.get(i).getOrderGoodWeight()) * goodsList.get(i).getOrderGoodPrices(), 100000, 2);
                text = printFourDataOnLift("", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(goodsList.get(i).getOrderGoodPrices(), 100, 2), "#.##"),
                  ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(goodsList.get(i).getOrderGoodWeight()), 1000, 3), "#.###"), price + "\n", 7, 10);
              }
              DevicesServiceUtil.getInstance().sendTextToPrintf(text);
            }
          }
        } else
        {
          String str;
          for (int i = 0; i < goodsList.size(); i++)
          {
            switch (length)
            {
              case 1:
                str = getText(strs[0], goodsList.get(i));
                break;
              case 2:
                str = printTwoDataOnLift(getText(strs[0], goodsList.get(i)), getText(strs[1], goodsList.get(i)));
                break;
              case 3:
                str = printThreeDataOnLift(getText(strs[0], goodsList.get(i)), getText(strs[1], goodsList.get(i)), getText(strs[2], goodsList.get(i)));
                break;
              default:
                str = "";
            }
            DevicesServiceUtil.getInstance().sendTextToPrintf(str + "\n");
          }
        }
      }
    }
  }

  /**
   * Returns the cell text for one column code of a local order detail; an unknown code returns "".
   */
  private String getText(String flag, OrmliteLocalOrderDetail goods)
  {
    switch (flag)
    {
      case "6":
        return goods.getGoodsName();
      case "7":
        // Unit price is cents divided by 100 and formatted with the pattern "#.##".
        return ScaleUtil.getTwoValidDecimal(DoubleOperation.div(goods.getPrices(), 100, 2), "#.##");
      case "8":
        // Quantity is the absolute piece count with the pcs label for unit 5; otherwise grams
        // divided by 1000 to three decimals with the pattern "#.###".
        if (goods.getUnit() == 5)
          return Math.abs(goods.getCount()) + mContext.getString(R.string.pcs);
        else
          return ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(goods.getWeight()), 1000, 3), "#.###");
      // Subtotal uses the same formulas as the four-column rows, turned into text with
      // String.valueOf rather than a pattern.
      case "9":
        if (goods.getUnit() == 5)
          return String.valueOf(DoubleOperation.div(goods.getPrices() * Math.abs(goods.getCount()), 100, 2));
        else
          return String.valueOf(DoubleOperation.div(Math.abs(goods.getWeight()) * goods.getPrices(), 100000, 2));
    }
    return "";
  }

  /**
   * Stored-order twin of the previous method.
   */
  private String getText(String flag, OrmliteOrderDetail goods)
  {
    switch (flag)
    {
      case "6":
        return goods.getGoodName();
      case "7":
        return ScaleUtil.getTwoValidDecimal(DoubleOperation.div(goods.getOrderGoodPrices(), 100, 2), "#.##");
      case "8":
        if (goods.getOrderGoodUnit() == 5)
          return Math.abs(goods.getOrderGoodCount()) + mContext.getString(R.string.pcs);
        else
          return ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(goods.getOrderGoodWeight()), 1000, 3), "#.###");
      case "9":
        if (goods.getOrderGoodUnit() == 5)
          return String.valueOf(DoubleOperation.div(goods.getOrderGoodPrices() * Math.abs(goods.getOrderGoodCount()), 100, 2));
        else
          return String.valueOf(DoubleOperation.div(Math.abs(goods.getOrderGoodWeight()) * goods.getOrderGoodPrices(), 100000, 2));
    }
    return "";
  }

  /**
   * Header labels for the same column codes, taken from string resources.
   */
  private String getText(String flag)
  {
    switch (flag)
    {
      case "6":
        return mContext.getString(R.string.item_name);
      case "7":
        return mContext.getString(R.string.unit_price);
      case "8":
        return mContext.getString(R.string.weight1);
      case "9":
        return mContext.getString(R.string.subtotal);
    }
    return "";
  }

  /**
   * Prints the goods table header from the same bit mask, so the labels use the same layout helper
   * and widths as the rows below them.
   */
  private void printGoodsTitel(String value)
  {
    if (!ScaleUtil.isStringEmpty(value))
    {
      int flag = Integer.parseInt(value);
      List<String> list = new ArrayList<>();
      if ((flag & 1) == 1)
      {
        list.add("6");
      }
      if ((flag & 2) == 2)
      {
        list.add("7");
      }
      if ((flag & 4) == 4)
      {
        list.add("8");
      }
      if ((flag & 8) == 8)
      {
        list.add("9");
      }
      int length = list.size();
      String[] strs = new String[length];
      list.toArray(strs);
      String str;
      // Fewer than two columns sends an empty string.
      if (length > 1)
      {
        switch (length)
        {
          case 1:
            str = getText(strs[0]);
            break;
          case 2:
            str = printTwoDataOnLift(getText(strs[0]), getText(strs[1]));
            break;
          case 3:
            str = printThreeDataOnLift(getText(strs[0]), getText(strs[1]), getText(strs[2]));
            break;
          case 4:
            // Four columns use widths 7 and 10 as the rows do, but here the first column holds the
            // name label instead of being empty.
            str = printFourDataOnLift(getText(strs[0]), getText(strs[1]), getText(strs[2]), getText(strs[3]), 7, 10);
            break;
          default:
            str = "";
        }
      } else
      {
        str = "";
      }
      // No newline is appended, so the dashed line that rule 7 sends next follows directly after
      // it.
      DevicesServiceUtil.getInstance().sendTextToPrintf(str);
    }
  }

  /**
   * Prints a goods label with fixed text: a name line, a two-column time row, a unit-price line, a
   * right-aligned bold double-height price, and a barcode bitmap drawn by draw2PxPoint. It uses
   * the same printer checks as the receipts.
   */
  public void printGoodTagData(OrmliteOrderDetail goods)
  {
    if (DevicesServiceUtil.getInstance() == null)
    {
      LogUtils.e(TAG, "context or application is null!");
      return;
    }

    boolean isHaveBtPrintf = (boolean) SPHelper.get(mContext, "isHaveBtPrintf", false);
    boolean isStopBtPrintf = (boolean) SPHelper.get(mContext, "isStopBtPrintf", false);
    //有打印机、未停用且在线时才可以打印
    if (isHaveBtPrintf && !isStopBtPrintf && DevicesServiceUtil.isPrintfOnline)
    {
      //打印2个空行
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");

      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
      DevicesServiceUtil.getInstance().sendTextToPrintf("测试商品商品商品商品\n");
      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
      // These rows place their second text at byte 24, and the helper ends each row with its own
      // newline.
      DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnCenter("打印时间:", "保质期:"));
      DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnCenter(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "30天"));
      DevicesServiceUtil.getInstance().sendTextToPrintf("单价：12元/千克 1.3千克\n");
      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_on());
      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_right());
      DevicesServiceUtil.getInstance().sendTextToPrintf("2997.07\n");
      // Emphasis is switched off again right after the price, so later text does not stay bold.
      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_off());
      DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
      //打印2个空行
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      // The barcode is drawn as a bitmap; if creation returns null, the image is skipped and only
      // the blank lines follow.
      Bitmap bm = ScaleUtil.createBarCode("0123456789");
      if (bm != null)
      {
        try
        {
          draw2PxPoint(bm);
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      //打印3个空行
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    }
  }

  /**
   * Converts a bitmap into raster command bytes in bands of 24 pixel rows and sends them as one
   * array. Within each band, data is column by column: for every x, three bytes cover the band's
   * 24 rows, with the top row in the highest bit.
   */
  public void draw2PxPoint(Bitmap bmp) throws IOException
  {
    // Normal size and left alignment are set before the header below sets line spacing and
    // centering, as its comments describe.
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
    //用来存储转换后的 bitmap 数据。按条带数计算大小，图片高度无法被 24 整除时
    //最后一条也按整条计算
    byte[] bitmapArray = new byte[(bmp.getHeight() + 23) / 24 * (6 + bmp.getWidth() * 3) + 8];
    //设置行间距为 0 并居中的指令
    bitmapArray[0] = 0x1B;
    bitmapArray[1] = 0x33;
    bitmapArray[2] = 0x00;
    bitmapArray[3] = 0x1B;
    bitmapArray[4] = 0x61;
    bitmapArray[5] = 1;
    // The header fills bytes 0 to 5, so band data starts at offset 6.
    int offset = 6;
    // Float division makes a partial last band count as a whole band. Example: height 50 gives
    // 50/24f ≈ 2.08, so bands 0, 1 and 2 are emitted. For a 200×50 bitmap the buffer holds
    // 3*(6+600)+8 = 1826 bytes: three bands of 5+600+1 bytes, plus 6 leading and 2 trailing
    // bytes.
    for (int i = 0; i < bmp.getHeight() / 24f; i++)
    {
      // 添加打印图片的指令
      bitmapArray[offset++] = 0x1B;
      bitmapArray[offset++] = 0x2A;
      // 24点，等于是24线打印，代表增密方式。
      bitmapArray[offset++] = 33;
      // 图片宽度
      bitmapArray[offset++] = (byte) (bmp.getWidth() % 256); // nL
      // The width is split into a low and a high byte: 200 gives 200 and 0, and 384 gives 128 and
      // 1.
      bitmapArray[offset++] = (byte) (bmp.getWidth() / 256); // nH
      // 对于每一行，逐列打印
      for (int j = 0; j < bmp.getWidth(); j++)
      {
        // 每一列24个像素点，分为3个字节存储
        for (int k = 0; k < 3; k++)
        {
          // 每个字节表示的8个像素点，0表示白色，1表示黑色
          for (int b = 0; b < 8; b++)
          {
            // 获取该列的第k个字节的第b个bit的像素色值
            int pixelsIndex = i * 24 + k * 8 + b;
            // In the last band the row index can pass the bitmap height; px2Byte returns 0 (white)
            // there, which pads the band.
            byte pixelsValue = px2Byte(j, pixelsIndex, bmp);
            // Adds the byte to itself plus the new bit, which doubles it and appends the bit, so
            // after eight steps the first pixel sits in the top bit. For example, bits
            // 1,0,1,0,0,0,0,1 give 1, 2, 5, 10, 20, 40, 80, 161, stored as 0xA1. Signed-byte
            // overflow keeps the low eight bits, and each byte starts at 0 because new Java arrays
            // are zero-filled.
            bitmapArray[offset] += (bitmapArray[offset] + pixelsValue);
          }
          // The offset advances once per finished byte, three times per column.
          offset++;
        }
      }
      // 完成一行打印，换行
      bitmapArray[offset++] = 0x0A;
    }

    // Two closing command bytes follow the last band; they are part of the 8 extra bytes counted
    // in the buffer size.
    bitmapArray[offset++] = 0x1B;
    bitmapArray[offset++] = 0x32;

    // Both band counts round up, so offset ends equal to the allocated length and the copy has the
    // same size.
    byte[] bitmapCmd = new byte[offset];
    System.arraycopy(bitmapArray, 0, bitmapCmd, 0, offset);

    // The whole image goes out in a single send.
    DevicesServiceUtil.getInstance().sendCmdToPrintf(bitmapCmd);

  }

  /**
   * 灰度图片黑白化，黑色是1，白色是0
   *
   * @param x   横坐标
   * @param y   纵坐标
   * @param bit 位图
   * @return 是否是黑色
   */
  public static byte px2Byte(int x, int y, Bitmap bit)
  {
    byte b;
    // Coordinates outside the bitmap count as white.
    if (x < bit.getWidth() && y < bit.getHeight())
    {
      // getPixel returns ARGB and the masks drop alpha, so a fully transparent pixel with zero
      // color bits counts as black.
      int pixel = bit.getPixel(x, y);
      int red = (pixel & 0x00ff0000) >> 16; // 取高两位
      int green = (pixel & 0x0000ff00) >> 8; // 取中两位
      int blue = pixel & 0x000000ff; // 取低两位
      // Pixels with gray below 128 print black: pure red (255,0,0) gives 76 and prints, while pure
      // green gives 149 and stays white.
      int gray = RGB2Gray(red, green, blue);
      if (gray < 128)
      {
        b = 1;
      } else
      {
        b = 0;
      }
    } else
    {
      b = 0;
    }
    return b;

  }

  /**
   * 图片灰度的转化
   */
  private static int RGB2Gray(int r, int g, int b)
  {
    // Weighted sum of the channels with the usual luma weights; the cast truncates toward zero,
    // giving 0 to 255.
    return (int) (0.299 * r + 0.587 * g + 0.114 * b);
  }

  /**
   * Prints a price list: a header, then for each good its number in bold double height and a row
   * with the name on the left and the price with a unit suffix on the right. Unlike the receipt
   * methods, it does not check the stored printer flags or the online state.
   */
  public void printGoodInfo(List<OrmliteGood> goods)
  {
    if (DevicesServiceUtil.getInstance() == null)
    {
      LogUtils.e(TAG, "context or application is null!");
      return;
    }

    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.three_height());
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
    DevicesServiceUtil.getInstance().sendTextToPrintf("商品信息\n");
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
    // A null list prints only the header, without the closing blank lines.
    if (goods != null)
    {
      for (int i = 0; i < goods.size(); i++)
      {
        OrmliteGood good = goods.get(i);
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_on());
        DevicesServiceUtil.getInstance().sendTextToPrintf(good.getGoodNumber() + "\n");
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_off());
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
        String value;
        // Unit 5 gets the per-piece suffix, and 2, 3 and 4 their own weight units; every other
        // code gets the per-kilogram suffix. Price is cents divided by 100.
        if (good.getGoodUnit() == 5)
        {
          value = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100, 2), "#.##") + "元/件";
          //数量
        } else if (good.getGoodUnit() == 2)
        {
          value = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100, 2), "#.##") + "元/斤";
        } else if (good.getGoodUnit() == 3)
        {
          value = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100, 2), "#.##") + "元/两";
        } else if (good.getGoodUnit() == 4)
        {
          value = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100, 2), "#.##") + "元/克";
        } else
        {
          value = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100, 2), "#.##") + "元/千克";
        }

        // The row has no newline of its own; the first blank line ends it and the second adds a
        // gap.
        DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(good.getGoodName(), value));
        DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
        DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      }
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    }
  }

  /**
   * Prints a sales report from ExportData: title, period and cashier, totals, the payment split,
   * then per-goods lines and per-staff blocks. Money values are cents divided by 100, and no
   * printer flags are checked.
   */
  public void printOrderInfo(ExportData bean)
  {
    if (DevicesServiceUtil.getInstance() == null)
    {
      LogUtils.e(TAG, "context or application is null!");
      return;
    }

    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.double_height());
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_center());
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.sales_report) + "\n");
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.normal_height());
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.justification_left());
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.start_time) + ":" + bean.getStart() + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.end_time) + ":" + bean.getEnd() + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.cashier) + ":" + bean.getCashier() + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.sales_amount) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getMoney(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.refund_amount) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getBackMoney(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    // Final sales are computed as offline plus online amounts.
    double sum = bean.getOffline() + bean.getOnline();
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.final_sales_amount) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(sum, 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.refund_count) + ":" + bean.getBackCount() + mContext.getString(R.string.count) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.all_sales_count) + ":" + (bean.getOfflineCount() + bean.getOnlineCount()) + mContext.getString(R.string.count) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.total_profit) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getProfit(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.unpaid_amount) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getUnPay(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.unpaid_profit) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getUnPayProfit(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.unpaid_count) + ":" + bean.getUnPayCount() + mContext.getString(R.string.count) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    // Offline payment is derived as total money minus the online amount, not read from getOffline.
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.offline_pay) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getMoney() - bean.getOnline(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.online_pay) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getOnline(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_on());
    DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.all_sales_good_count) + ":\n");
    DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_off());
    DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    // Goods lines, staff blocks and the closing blank lines all require a non-null print list.
    if (bean.getPrintList() != null)
    {
      for (int m = 0; m < bean.getPrintList().size(); m++)
      {
        OrderPrintBean print = bean.getPrintList().get(m);
        // Goods with zero money are skipped. A positive amount gets the sales label and a negative
        // one the refund label; the value is printed with its sign, since no absolute value is
        // taken here.
        if (print.getMoney() != 0)
        {
          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(print.getGoodName(), mContext.getString(R.string.total) + print.getTimes() + mContext.getString(R.string.count)));
          if (print.getMoney() > 0)
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(mContext.getString(R.string.sales_amount) + ":", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(print.getMoney(), 100, 2), "#.##") + mContext.getString(R.string.money)));
          } else
          {
            DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(mContext.getString(R.string.refund_amount) + ":", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(print.getMoney(), 100, 2), "#.##") + mContext.getString(R.string.money)));
          }

          String num;
          // Weight in grams, shown in kilograms, leads when nonzero and a piece count follows; for
          // example, weight 1500 and count -2 give sold 1.5 kg, then returned 2 pieces. With zero
          // weight only the count phrase prints, and with both zero an empty line prints.
          if (print.getWight() > 0)
          {
            num = mContext.getString(R.string.sold) + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(print.getWight()), 1000, 3), "#.###") + mContext.getString(R.string.unit_kg);
            if (print.getCount() > 0)
            {
              num += " " + Math.abs(print.getCount()) + mContext.getString(R.string.count);
            } else if (print.getCount() < 0)
            {
              num += " " + mContext.getString(R.string.returned) + Math.abs(print.getCount()) + mContext.getString(R.string.count);
            }
          } else if (print.getWight() < 0)
          {
            num = mContext.getString(R.string.returned) + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(print.getWight()), 1000, 3), "#.###") + mContext.getString(R.string.unit_kg);
            if (print.getCount() > 0)
            {
              num += " " + mContext.getString(R.string.sold) + Math.abs(print.getCount()) + mContext.getString(R.string.count);
            } else if (print.getCount() < 0)
            {
              num += " " + Math.abs(print.getCount()) + mContext.getString(R.string.count);
            }
          } else if (print.getCount() > 0)
          {
            num = mContext.getString(R.string.sold) + Math.abs(print.getCount()) + mContext.getString(R.string.count);
          } else if (print.getCount() < 0)
          {
            num = mContext.getString(R.string.returned) + Math.abs(print.getCount()) + mContext.getString(R.string.count);
          } else
          {
            num = "";
          }
          // trim removes any spaces at the ends; phrases inside are joined by single spaces.
          DevicesServiceUtil.getInstance().sendTextToPrintf(num.trim() + "\n");
          DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
        }
      }
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");

      // getEmmMap must not be null; an empty map skips the staff section.
      if (bean.getEmmMap().size() > 0)
      {
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_on());
        DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.all_staff_sales_count) + ":\n");
        DevicesServiceUtil.getInstance().sendCmdToPrintf(BtPrintCmdUtil.emphasized_off());
        DevicesServiceUtil.getInstance().sendTextToPrintf("\n");

        // Keys are staff names, printed in the map's iteration order.
        for (String key : bean.getEmmMap().keySet())
        {
          EmmBackData data = bean.getEmmMap().get(key);

          DevicesServiceUtil.getInstance().sendTextToPrintf(printTwoDataOnLift(mContext.getString(R.string.staff_name) + ":", key));
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.sales_amount) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getMoney(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.refund_amount) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getBackMoney(), 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
          // A staff member's final amount is money plus refund money, and the total count is
          // refund count plus count.
          double sum1 = data.getMoney() + data.getBackMoney();
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.final_sales_amount) + ":" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(sum1, 100, 2), "#.##") + mContext.getString(R.string.money) + "\n");
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.refund_count) + ":" + data.getBackCount() + mContext.getString(R.string.count) + "\n");
          DevicesServiceUtil.getInstance().sendTextToPrintf(mContext.getString(R.string.all_sales_count) + ":" + (data.getBackCount() + data.getCount()) + mContext.getString(R.string.count) + "\n");
          DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
        }
      }

      // Two blank lines end the report.
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
      DevicesServiceUtil.getInstance().sendTextToPrintf("\n");
    }
  }

}
