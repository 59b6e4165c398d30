/*
 * Writes a sales report as an .xls workbook with jxl. The first sheet holds four summary rows from
 * getExcelHead, then a title row, then one row per order. The second sheet holds one row per goods
 * item, tagged with its order number. exportOrderData drives everything, while getExcelHead only
 * builds the summary label/value pairs from the cash and mobile totals. Amounts arrive as whole
 * hundredths and weights as thousandths, and both are scaled down to text before writing. A
 * failing cell write is printed and skipped, so the file is still written with the cells that
 * succeeded.
 */
package com.android.bt.scale.common.utils;

import com.torberel.scale.utils.bean.ExcelBean;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import com.torberel.scale.utils.DoubleOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelOptUtils {

    /**
     * Any file already at path/fileName is deleted before a new workbook is created there. If
     * creation throws IOException, the workbook stays null and no file is written at all.
     */
    public static void exportOrderData(List<SalesStatisticData> datas, String path, String fileName,
                                       long cash, long pay, long cashCount, long payCount){
        File file = new File(path + "/" + fileName);
        if (file.exists()){
            file.delete();
        }
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(path + "/" + fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (workbook != null){
            WritableSheet sheet1 = workbook.createSheet("交易记录", 0);
            WritableSheet sheet2 = workbook.createSheet("交易商品信息", 1);
            // The four summary rows fill rows 0 to 3 of the first sheet, with the label in column
            // 0 and the value in column 1. This puts the order title row at row excelBeans.size(),
            // which is 4.
            List<ExcelBean> excelBeans = getExcelHead(cash, pay, cashCount, payCount);
            //编辑标题
            for (int i = 0; i < excelBeans.size(); i++){
                Label label = new Label(0, i, excelBeans.get(i).getName());
                try {
                    sheet1.addCell(label);
                } catch (WriteException e) {
                    e.printStackTrace();
                }
                Label label1 = new Label(1, i, excelBeans.get(i).getValue());
                try {
                    sheet1.addCell(label1);
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            //设置标题
            String[] strs = { "订单编号", "总金额(元)", "优惠金额(元)", "实际金额(元)",
                    "交易日期", "收银员", "支付类型", "商品数量" };
            // The goods sheet has no summary block, so its titles go straight into row 0.
            String[] strsGoods = { "订单编号", "商品名称", "单价(元)", "重量(千克)", "数量(件)", "金额(元)" };
            for (int i = 0; i < strs.length; i++){
                Label label = new Label(i, excelBeans.size(), strs[i]);
                try {
                    sheet1.addCell(label);
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < strsGoods.length; i++){
                Label label = new Label(i, 0, strsGoods[i]);
                try {
                    sheet2.addCell(label);
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }

            // index2 counts goods rows already written to the second sheet. The goods at position
            // j of the current order goes to row index2 + j + 1, where the +1 skips the title row.
            // If the first exported order has 3 goods, they take rows 1 to 3 and index2 becomes 3,
            // so the next order starts at row 4.
            int index2 = 0;
            for (int i = 0; i < datas.size(); i++){
                SalesStatisticData data = datas.get(i);
                ArrayList<String> array = new ArrayList<>();
                // Orders with zero close money produce no rows on either sheet. The first sheet
                // still places each exported order by its position i in datas, so the row of a
                // skipped order stays empty.
                if (data.getCloseMoney() != 0){
                    array.add(data.getOrderNo());
                    // Amounts are in hundredths: dividing by 100.0 at 2 places turns 12345 into
                    // 123.45 before the "#.##" formatting.
                    array.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getMoney(), 100.0, 2), "#.##"));
                    array.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getDiscountMoney(), 100.0, 2), "#.##"));
                    array.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getCloseMoney(), 100.0, 2), "#.##"));
                    // The stored time is in seconds, and multiplying by 1000L gives milliseconds
                    // computed in long arithmetic.
                    array.add(TimeUlit.timeMillisToDateStr(data.getTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
                    array.add(data.getCashier());
                    // Pay types 1 and 2 get their own labels; any other value, including 0, is
                    // written as cash.
                    if (data.getPayType() == 1){
                        array.add("微信");
                    }else if (data.getPayType() == 2){
                        array.add("支付宝");
                    }else {
                        array.add("现金");
                    }
                    array.add(String.valueOf(data.getBeans().size()));

                    int index = 0;
                    for (String s : array){
                        // Order i goes to row i + 1 + excelBeans.size(), that is row i + 5, below
                        // the title row at row 4. Its cells are laid out left to right in the
                        // order they were added to array.
                        Label label = new Label(index, i + 1 + excelBeans.size(), s);
                        index++;
                        try {
                            sheet1.addCell(label);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    }

                    for (int j = 0; j < data.getBeans().size(); j++) {
                        StatisticBean bean = data.getBeans().get(j);
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(data.getOrderNo());
                        arrayList.add(bean.getName());
                        arrayList.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getClosePrice(), 100.0, 2), "#.##"));
                        // When getNuit() is 5, the weight cell is left blank and getNumber() fills
                        // the quantity cell. Otherwise the weight in thousandths is divided by
                        // 1000.0 at 3 places (1250 becomes 1.25) and the quantity cell is left
                        // blank.
                        if (bean.getNuit() == 5) {
                            arrayList.add("");
                            arrayList.add(String.valueOf(bean.getNumber()));
                        }else {
                            arrayList.add(ScaleUtil.getThreeValidDecimal(DoubleOperation.div(bean.getWeight(), 1000.0, 3)));
                            arrayList.add("");
                        }
                        arrayList.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getMoney(), 100.0, 2), "#.##"));

                        int index1 = 0;
                        for (String s : arrayList){
                            Label label = new Label(index1, index2 + j + 1, s);
                            index1++;
                            try {
                                sheet2.addCell(label);
                            } catch (WriteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    index2 = index2 + data.getBeans().size();
                }
            }
        }

        if (workbook != null) {
            try {
                // The cells added above reach the file only through write(), which has to come
                // before close().
                workbook.write();
                workbook.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the four summary rows: the combined cash and pay total, the order count as cashCount
     * + payCount, then cash and pay each on its own. For example, cash 1000 and pay 2550 give 3550
     * hundredths, divided down to 35.5, followed by the yuan suffix.
     */
    private static List<ExcelBean> getExcelHead(long cash, long pay, long cashCount, long payCount){
        List<ExcelBean> beans = new ArrayList<>();

        beans.add(new ExcelBean("销售总金额：",
                ScaleUtil.getTwoValidDecimal(DoubleOperation.div(cash + pay, 100.0, 2), "#.##") + "元"));
        beans.add(new ExcelBean("总销售笔数：", (cashCount + payCount) + "笔"));
        beans.add(new ExcelBean("现金收款：",
                ScaleUtil.getTwoValidDecimal(DoubleOperation.div(cash, 100.0, 2), "#.##") + "元"));
        beans.add(new ExcelBean("移动支付收款：",
                ScaleUtil.getTwoValidDecimal(DoubleOperation.div(pay, 100.0, 2), "#.##") + "元"));

        return beans;
    }

}
