/*
 * Writes sales, unpaid-order and product data into Excel workbooks through the JXL library, and
 * reads a product workbook back into product objects. The six product header texts live in static
 * fields that init replaces with localized strings. exportGoodData writes its header row from
 * topic, and importExcelData checks a file's first row against the columnsTag fields, so an import
 * only matches a header written with the same strings. Each export deletes any file already at
 * path + "/" + fileName, creates a new workbook there, fills its sheets, and then writes and
 * closes it. exportOrderData divides amounts by 100 and weights by 1000 before showing them, while
 * exportOrderData1 writes the values of its OrderData and OrderGoodData objects as they come.
 */
package com.torberel.scale.utils;

import android.content.Context;

import com.torberel.scale.R;
import com.torberel.scale.utils.bean.EmmBackData;
import com.torberel.scale.utils.bean.ExcelBean;
import com.torberel.scale.utils.bean.ExportData;
import com.torberel.scale.utils.bean.OrderData;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.torberel.scale.utils.bean.OrderPrintBean;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelOptUtils {

    /**
     * Default header texts for the six product columns. init overwrites them, and importExcelData
     * compares the first row of an imported sheet against these fields.
     */
    private static String columnsTag0 = "商品名称";
    private static String columnsTag1 = "商品单价(元/千克)";
    private static String columnsTag2 = "商品成本(元/千克)";
    private static String columnsTag3 = "按件商品";
    private static String columnsTag4 = "商品种类";
    private static String columnsTag5 = "商品条码";
    /**
     * The same six header texts in column order, held as separate literals and not as references
     * to the columnsTag fields, so init has to update both. exportGoodData writes this array as
     * its header row, and importExcelData requires a sheet to have exactly topic.length columns
     * (six).
     */
    private static String[] topic = { "商品名称", "商品单价(元/千克)", "商品成本(元/千克)", "按件商品", "商品种类", "商品条码" };

    /**
     * 多语言
     * @param context
     */
    public static void init(Context context) {
       // The strings are read once from the given context and kept in static state. If the
       // language changes later, init must run again, or new exports and imports keep using the
       // old texts.
       columnsTag0 = context.getString(R.string.product_name);
       columnsTag1 = context.getString(R.string.product_unit_price);
       columnsTag2 = context.getString(R.string.product_cost_price);
       columnsTag3 = context.getString(R.string.piece_product);
       columnsTag4 = context.getString(R.string.product_category);
       columnsTag5 = context.getString(R.string.product_barcode);

        // Updates topic in place with the same strings, so the header that exportGoodData writes
        // matches the header that importExcelData expects.
        topic[0] = columnsTag0;
        topic[1] = columnsTag1;
        topic[2] = columnsTag2;
        topic[3] = columnsTag3;
        topic[4] = columnsTag4;
        topic[5] = columnsTag5;
    }

    /**
     * Builds a black, non-underlined Arial font at the given size and wraps it in a format with
     * the given horizontal alignment, vertical centring and text wrapping. A thin black border
     * goes on all four sides only when border is true. Each call returns a new format object.
     */
    private static WritableCellFormat getWritableCellFormat(int write_size, boolean write_bold, boolean border, Alignment a) throws WriteException {
        WritableFont f = new WritableFont(WritableFont.ARIAL, write_size, WritableFont.NO_BOLD, false,
                UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        // Replaces the non-bold font made on the line above when bold text is requested, so
        // exactly one of the two fonts ends up in the format.
        if (write_bold) {
            f = new WritableFont(WritableFont.ARIAL, write_size, WritableFont.BOLD, false,
                    UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
        }
        WritableCellFormat wcfFC = new WritableCellFormat(f);
        wcfFC.setAlignment(a);
        if (border) {
            wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
        }
        wcfFC.setVerticalAlignment(VerticalAlignment.CENTRE);
        wcfFC.setWrap(true);
        return wcfFC;
    }

    /** 导出账单 **/
    public static void exportOrderData(Context context, ExportData data, String path, String fileName) throws Exception {
        // Removes any earlier export at the target path before the workbook is created there. The
        // result of delete is not checked.
        File exists = new File(path +"/"+ fileName);
        if(exists.exists()){
            exists.delete();
        }
        WritableWorkbook workbook;
        String name = context.getString(R.string.sales_report);
        String name1 = context.getString(R.string.transaction_records);
        String name2 = context.getString(R.string.transaction_product_info);

        // JXL creates the workbook in memory for this file. Nothing reaches the disk until
        // workbook.write() runs at the end.
        workbook = Workbook.createWorkbook(new File(path +"/"+ fileName));
        if (workbook != null) {
            // Sheet 0 holds the summary from getExcelHead, sheet 1 has one row per exported order,
            // and sheet 2 has one row per product line of those orders.
            WritableSheet sheet = workbook.createSheet(name, 0);
            WritableSheet sheet1 = workbook.createSheet(name1, 1);
            WritableSheet sheet2 = workbook.createSheet(name2, 2);

            // Labels use plain left alignment and values use bold right alignment. Bordered plain
            // cells hold data, bordered bold cells hold column headers, and plain centred cells
            // hold rows whose name and value are both empty.
            WritableCellFormat left = getWritableCellFormat(10, false, false, Alignment.LEFT);
            WritableCellFormat right = getWritableCellFormat(10, true, false, Alignment.RIGHT);
            WritableCellFormat order = getWritableCellFormat(10, false, true, Alignment.CENTRE);
            WritableCellFormat good = getWritableCellFormat(10, true, true, Alignment.CENTRE);
            WritableCellFormat line = getWritableCellFormat(10, false, false, Alignment.CENTRE);

            // 日期，销售，退款
            List<ExcelBean> excelBeans = getExcelHead(context, data);

            // set column width
            sheet.setColumnView(0, 20);
            // Column 0 holds the summary labels and column 1 holds their values, so the value
            // column is made the wider of the two.
            sheet.setColumnView(1, 30);
            // Each ExcelBean becomes one row at index i. A row whose name and value are both empty
            // by ScaleUtil.isStringEmpty gets a short height of 240 and the centred line format.
            // Every other row is 400 high, with the label in the left format and the value in the
            // right format.
            for (int i = 0; i < excelBeans.size(); i++) {
                if (ScaleUtil.isStringEmpty(excelBeans.get(i).getName()) && ScaleUtil.isStringEmpty(excelBeans.get(i).getValue())) {
                    sheet.setRowView(i, 240);
                    sheet.addCell(new Label(0, i, excelBeans.get(i).getName(), line));
                    sheet.addCell(new Label(1, i, excelBeans.get(i).getValue(), line));
                } else {
                    sheet.setRowView(i, 400);
                    sheet.addCell(new Label(0, i, excelBeans.get(i).getName(), left));
                    sheet.addCell(new Label(1, i, excelBeans.get(i).getValue(), right));
                }
            }

            // The position of each title fixes the column index used in the data loop below.
            // Indices 1, 2, 3 (amounts) and 7 (product count) are written as numeric cells, and
            // the rest as text.
            String[] oTitle = {
                    context.getString(R.string.order_number),
                    context.getString(R.string.total_amount),
                    context.getString(R.string.discount_amount1),
                    context.getString(R.string.actual_amount),
                    context.getString(R.string.transaction_date),
                    context.getString(R.string.cashier),
                    context.getString(R.string.payment_type),
                    context.getString(R.string.product_quantity),
                    context.getString(R.string.customer_name)
            };
            // Product-sheet titles. Indices 2 to 5 (unit price, weight, quantity, amount) are
            // written as numeric cells, and indices 0 and 1 as text.
            String[] tTitle = {
                    context.getString(R.string.order_number),
                    context.getString(R.string.product_name),
                    context.getString(R.string.unit_price),
                    context.getString(R.string.weight1),
                    context.getString(R.string.quantity),
                    context.getString(R.string.amount1)
            };

            // Row 0 of both detail sheets holds the column titles and is taller than the 400-high
            // data rows.
            sheet1.setRowView(0, 600);
            sheet2.setRowView(0, 600);

            // write oTitle
            for (int i = 0; i < oTitle.length; i++) {
                // Column 0 holds the order number and gets width 30. Every other column gets 20.
                if (i == 0) {
                    sheet1.setColumnView(i, 30);
                } else {
                    sheet1.setColumnView(i, 20);
                }
                sheet1.addCell(new Label(i, 0, oTitle[i], good));
            }
            // write tTitle
            for (int i = 0; i < tTitle.length; i++) {
                if (i == 0) {
                    sheet2.setColumnView(i, 30);
                } else {
                    sheet2.setColumnView(i, 20);
                }
                sheet2.addCell(new Label(i, 0, tTitle[i], good));
            }

            // Counts the product rows already written to sheet 2. Each order's goods start right
            // after the previous exported order's goods, below the header row.
            int rRow = 0;
            for (int i = 0; i < data.getDataList().size(); i++) {
                SalesStatisticData statisticData = data.getDataList().get(i);
                // 关账金额为0的流水不导出
                ArrayList<String> rows = new ArrayList<>();
                // Records whose close money is 0 are not exported: they add no row to sheet 1, no
                // goods to sheet 2, and do not advance rRow.
                if (statisticData.getCloseMoney() != 0) {
                    rows.add(statisticData.getOrderNo());
                    // The amount is divided by 100 to two decimals, so a stored 1250 becomes 12.5
                    // before the "#.##" formatting.
                    rows.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(statisticData.getMoney(), 100, 2), "#.##"));
                    rows.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(statisticData.getDiscountMoney(), 100, 2), "#.##"));
                    rows.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(statisticData.getCloseMoney(), 100, 2), "#.##"));
                    // The time is in seconds. The long literal 1000L makes the multiplication
                    // long, so a seconds value held in an int cannot overflow when turned into
                    // milliseconds.
                    rows.add(TimeUlit.timeMillisToDateStr(statisticData.getTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
                    rows.add(statisticData.getCashier());
                    // Credit takes priority: a record with a guest id and status 3 is shown as
                    // credit whatever its payType. Otherwise payType 1 is WeChat, 2 is Alipay, and
                    // any other value, including 0, is shown as cash.
                    if (statisticData.getGuestId() != 0 && statisticData.getStatus() == 3) {
                        rows.add(context.getString(R.string.credit));
                    } else if (statisticData.getPayType() == 1) {
                        rows.add(context.getString(R.string.wechat));
                    } else if (statisticData.getPayType() == 2) {
                        rows.add(context.getString(R.string.alipay));
                    } else {
                        rows.add(context.getString(R.string.cash));
                    }
                    // The product count is the number of product lines in the record, not the sum
                    // of their quantities or weights.
                    rows.add(String.valueOf(statisticData.getBeans().size()));
                    // A null guest name becomes an empty string, so column 8 always gets a Label.
                    if (statisticData.getGuestName() == null) {
                        rows.add("");
                    } else {
                        rows.add(statisticData.getGuestName());
                    }

                    // 账单信息
                    int c = 0;
                    // c is the column index and moves forward once per value, so the order of
                    // rows.add calls above must stay in line with oTitle. Numeric columns turn
                    // their text back into a double, and an empty string is written as 0.
                    for (String record : rows) {
                        sheet1.setRowView(i + 1, 400);// 设置行高
                        if (c == 1 || c == 2 || c == 3 || c == 7) {
                            double value = 0;
                            if (!ScaleUtil.isStringEmpty(record))
                                value = Double.parseDouble(record);
                            jxl.write.Number number = new jxl.write.Number(c, i + 1, value, order);
                            sheet1.addCell(number);
                            c++;
                        } else {
                            Label label = new Label(c, i + 1, record, order);
                            sheet1.addCell(label);
                            c++;
                        }
                    }

                    // 账单商品信息
                    for (int j = 0; j < statisticData.getBeans().size(); j++) {
                        // Each product line repeats the order number in column 0, which links
                        // sheet 2 rows to their order on sheet 1.
                        StatisticBean statisticBean = statisticData.getBeans().get(j);
                        ArrayList<String> productRows = new ArrayList<>();
                        productRows.add(statisticData.getOrderNo());
                        productRows.add(statisticBean.getName());
                        productRows.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(statisticBean.getClosePrice(), 100, 2), "#.##"));
                        // Unit 5 marks goods sold by piece: weight is left blank and the piece
                        // count goes into the quantity column. Other goods show their weight
                        // divided by 1000 to three decimals (1250 becomes 1.25) and a blank
                        // quantity.
                        if (statisticBean.getNuit() == 5) {// 按件商品
                            productRows.add("");
                            productRows.add(String.valueOf(statisticBean.getNumber()));
                        } else {
                            productRows.add(ScaleUtil.getThreeValidDecimal(DoubleOperation.div(statisticBean.getWeight(), 1000, 3)));
                            productRows.add("");
                        }
                        productRows.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(statisticBean.getMoney(), 100, 2), "#.##"));

                        int c1 = 0;
                        for (String record : productRows) {
                            // Rows are rRow + j + 1, with the + 1 skipping the header. For
                            // example, if the first exported order has 3 goods, they take rows 1
                            // to 3, rRow becomes 3, and the next order's goods start at row 4.
                            sheet2.setRowView(rRow + j + 1, 400);
                            // The blank weight or quantity string falls into a numeric column, so
                            // it is written as the number 0 rather than left as an empty cell.
                            if (c1 == 2 || c1 == 3 || c1 == 4 || c1 == 5) {
                                double value = 0;
                                if (!ScaleUtil.isStringEmpty(record))
                                    value = Double.parseDouble(record);

                                jxl.write.Number number = new jxl.write.Number(c1, rRow + j + 1, value, order);
                                sheet2.addCell(number);
                                c1++;
                            } else {
                                Label label = new Label(c1, rRow + j + 1, record, order);
                                sheet2.addCell(label);
                                c1++;
                            }
                        }
                    }
                    rRow += statisticData.getBeans().size();
                }

            }
        }
        if (workbook != null) {
            // write serialises every sheet to the file, and close releases it. Both calls are
            // needed for the file on disk to be complete.
            workbook.write();
            workbook.close();
        }
    }

    /** 导出欠账账单 **/
    public static void exportOrderData1(Context context, int money, List<OrderData> dataList, String path, String fileName) throws Exception {
        // Same delete-then-create order as exportOrderData, for the unpaid-orders file.
        File exists = new File(path +"/"+ fileName);
        if(exists.exists()){
            exists.delete();
        }
        WritableWorkbook workbook;
        WritableCellFormat order = getWritableCellFormat(10, false, true, Alignment.CENTRE);
        WritableCellFormat good = getWritableCellFormat(10, true, true, Alignment.CENTRE);
        WritableCellFormat left = getWritableCellFormat(10, false, false, Alignment.LEFT);
        WritableCellFormat right = getWritableCellFormat(10, true, false, Alignment.RIGHT);

        workbook = Workbook.createWorkbook(new File(path +"/"+ fileName));
        if (workbook != null) {
            // This workbook has two sheets: unpaid orders and their product lines.
            String name1 = context.getString(R.string.unpaid_transactions);
            String name2 = context.getString(R.string.transaction_product_info);
            WritableSheet sheet1 = workbook.createSheet(name1, 1);
            WritableSheet sheet2 = workbook.createSheet(name2, 2);

            String[] oTitle = {
                    context.getString(R.string.order_number),
                    context.getString(R.string.total_amount),
                    context.getString(R.string.discount_amount1),
                    context.getString(R.string.actual_amount),
                    context.getString(R.string.transaction_date),
                    context.getString(R.string.cashier),
                    context.getString(R.string.payment_type),
                    context.getString(R.string.product_quantity)
            };
            String[] tTitle = {
                    context.getString(R.string.order_number),
                    context.getString(R.string.product_name),
                    context.getString(R.string.unit_price),
                    context.getString(R.string.weight1),
                    context.getString(R.string.quantity),
                    context.getString(R.string.amount1)
            };

            // Rows 0 and 1 of the order sheet hold a two-line summary above the table, and row 2
            // is left empty.
            sheet1.setRowView(0, 400);
            sheet1.setRowView(1,400);
            // set column width
            sheet1.setColumnView(0, 30);
            sheet1.setColumnView(1, 20);
            sheet1.addCell(new Label(0, 0, context.getString(R.string.unpaid_count) + "：", left));
            // The count is the full size of dataList. It includes records that the loop below
            // skips because their close price is zero.
            sheet1.addCell(new Label(1, 0, dataList.size() + context.getString(R.string.count), right));
            sheet1.addCell(new Label(0, 1, context.getString(R.string.unpaid_amount) + "：", left));
            // The money value is divided by 100 and joined to the text as a plain double, without
            // getTwoValidDecimal, so 1250 shows as 12.5 followed by the money label.
            sheet1.addCell(new Label(1, 1, DoubleOperation.div(money, 100, 2) + context.getString(R.string.money), right));


            // The column titles sit on row 3 here, below the summary, so data rows start at i + 4
            // and not at i + 1 as in exportOrderData.
            sheet1.setRowView(3, 600);// 设置名称所在行行高
            for (int i = 0; i < oTitle.length; i++) {
                if (i == 0) {
                    sheet1.setColumnView(i, 30);// 第一列的宽度大一些
                } else {
                    sheet1.setColumnView(i, 20);// 设置列宽
                }
                sheet1.addCell(new Label(i, 3, oTitle[i], good));
            }

            sheet2.setRowView(0, 600);// 设置名称所在行行高
            for (int i = 0; i < tTitle.length; i++) {
                if (i == 0) {
                    sheet2.setColumnView(i, 30);// 第一列的宽度大一些
                } else {
                    sheet2.setColumnView(i, 20);// 设置列宽
                }
                sheet2.addCell(new Label(i, 0, tTitle[i], good));
            }

            int rRow = 0;
            for (int i = 0; i < dataList.size(); i++) {
                OrderData statisticData = dataList.get(i);
                // 关账金额为0的流水不导出
                ArrayList<String> rows = new ArrayList<>();
                // The close price goes through Double.valueOf and is compared with 0.0, and a
                // record equal to zero is not exported.
                if (Double.valueOf(statisticData.getClosePrices()).compareTo(Double.valueOf(0.0)) != 0) {
                    rows.add(statisticData.getOrderKey());
                    // OrderData amounts are formatted as they are, without the division by 100
                    // used for SalesStatisticData.
                    rows.add(ScaleUtil.getTwoValidDecimal(statisticData.getTotalPrices(), "#.##"));
                    rows.add(ScaleUtil.getTwoValidDecimal(statisticData.getDiscountPrices(), "#.##"));
                    rows.add(ScaleUtil.getTwoValidDecimal(statisticData.getClosePrices(), "#.##"));
                    rows.add(TimeUlit.timeMillisToDateStr(statisticData.getTimestamp() * 1000L, "yyyy-MM-dd HH:mm:ss"));
                    // The cashier column defaults to the owner text. A positive employee id
                    // replaces it with the name from SPHelper, unless that lookup returns null.
                    String owner = context.getString(R.string.owner);
                    if (statisticData.getEmployeeId() > 0) {
                        String bossName = SPHelper.getEmployeeName(context, statisticData.getEmployeeId());
                        if (bossName != null) owner = bossName;
                    }
                    rows.add(owner);
                    // Same payment rule as exportOrderData: customer id with status 3 is credit,
                    // then payType 1 WeChat, 2 Alipay, otherwise cash.
                    if (statisticData.getCustomId() != 0 && statisticData.getOrderStatus() == 3) {
                        rows.add(context.getString(R.string.credit));
                    } else if (statisticData.getPayType() == 1) {
                        rows.add(context.getString(R.string.wechat));
                    } else if (statisticData.getPayType() == 2) {
                        rows.add(context.getString(R.string.alipay));
                    } else {
                        rows.add(context.getString(R.string.cash));
                    }
                    // The last of the eight columns. Unlike the sales report, this sheet has no
                    // customer-name column, which matches the eight entries of oTitle.
                    rows.add(String.valueOf(statisticData.getGoods().size()));

                    // 账单信息
                    int c = 0;
                    for (String record : rows) {
                        sheet1.setRowView(i + 4, 400);
                        // Columns 1, 2, 3 and 7 become numeric cells on row i + 4, and an empty
                        // value becomes 0.
                        if (c == 1 || c == 2 || c == 3 || c == 7) {
                            double value = 0;
                            if (!ScaleUtil.isStringEmpty(record))
                                value = Double.parseDouble(record);

                            jxl.write.Number number = new jxl.write.Number(c, i + 4, value, order);
                            sheet1.addCell(number);
                            c++;
                        } else {
                            Label label = new Label(c, i + 4, record, order);
                            sheet1.addCell(label);
                            c++;
                        }
                    }

                    // 账单商品信息
                    for (int j = 0; j < statisticData.getGoods().size(); j++) {
                        OrderGoodData statisticBean = statisticData.getGoods().get(j);
                        ArrayList<String> productRows = new ArrayList<>();
                        productRows.add(statisticData.getOrderKey());
                        productRows.add(statisticBean.getName());
                        productRows.add(ScaleUtil.getTwoValidDecimal(statisticBean.getPrice(), "#.##"));
                        // Unit 5 is a piece good, as above. The weight of other goods is formatted
                        // without dividing by 1000.
                        if (statisticBean.getUnit() == 5) {
                            productRows.add("");
                            productRows.add(String.valueOf(statisticBean.getNumber()));
                        } else {
                            productRows.add(ScaleUtil.getThreeValidDecimal(statisticBean.getWeight()));
                            productRows.add("");
                        }
                        productRows.add(ScaleUtil.getTwoValidDecimal(statisticBean.getMoney(), "#.##"));

                        int c1 = 0;
                        for (String record : productRows) {
                            // rRow + j + 1 places each order's goods directly after the previous
                            // exported order's goods, below the header on row 0.
                            sheet2.setRowView(rRow + j + 1, 400);
                            if (c1 == 2 || c1 == 3 || c1 == 4 || c1 == 5) {
                                double value = 0;
                                if (!ScaleUtil.isStringEmpty(record))
                                    value = Double.parseDouble(record);

                                jxl.write.Number number = new jxl.write.Number(c1, rRow + j + 1, value, order);
                                sheet2.addCell(number);
                                c1++;
                            } else {
                                Label label = new Label(c1, rRow + j + 1, record, order);
                                sheet2.addCell(label);
                                c1++;
                            }
                        }
                    }
                    // rRow only advances for exported records, so skipped orders leave no gap on
                    // the product sheet.
                    rRow += statisticData.getGoods().size();
                }
            }
        }
        if (workbook != null) {
            workbook.write();
            workbook.close();
        }
    }

    /** 获得表头信息 **/
    private static List<ExcelBean> getExcelHead(Context context, ExportData data) {
        // Builds the summary sheet as name/value pairs in display order. Entries of " " mark
        // visual breaks between groups.
        List<ExcelBean> excelBeans = new ArrayList<>();
        excelBeans.add(new ExcelBean(context.getString(R.string.start_time) + "：", data.getStart()));
        excelBeans.add(new ExcelBean(context.getString(R.string.end_time) + "：", data.getEnd()));
        excelBeans.add(new ExcelBean(context.getString(R.string.cashier) + "：", data.getCashier()));
        excelBeans.add(new ExcelBean(" ", " "));
        excelBeans.add(new ExcelBean(context.getString(R.string.sales_count) + "：", data.getCount() + context.getString(R.string.count)));
        excelBeans.add(new ExcelBean(context.getString(R.string.sales_amount) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getMoney(), 100, 2), "#.##") + context.getString(R.string.money))));
        excelBeans.add(new ExcelBean(context.getString(R.string.refund_count) + "：", data.getBackCount() + context.getString(R.string.count)));
        excelBeans.add(new ExcelBean(context.getString(R.string.refund_amount) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getBackMoney(), 100, 2), "#.##") + context.getString(R.string.money))));
        // Final sales adds money and backMoney as stored, so money 10000 with backMoney -2000
        // gives 8000, shown as 80.
        excelBeans.add(new ExcelBean(context.getString(R.string.final_sales_amount) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getMoney() + data.getBackMoney(), 100, 2), "#.##") + context.getString(R.string.money))));
        excelBeans.add(new ExcelBean(" ", " "));
        excelBeans.add(new ExcelBean(context.getString(R.string.unpaid_count) + "：", data.getUnPayCount() + context.getString(R.string.count)));
        excelBeans.add(new ExcelBean(context.getString(R.string.unpaid_amount) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getUnPay(), 100, 2), "#.##") + context.getString(R.string.money))));
        excelBeans.add(new ExcelBean(" ", " "));
        excelBeans.add(new ExcelBean(context.getString(R.string.unpaid_profit) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getUnPayProfit(), 100, 2), "#.##") + context.getString(R.string.money))));
        // Total profit adds the unpaid profit to the profit, then divides by 100 for display.
        excelBeans.add(new ExcelBean(context.getString(R.string.total_profit) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getProfit() + data.getUnPayProfit(), 100, 2), "#.##") + context.getString(R.string.money))));
        excelBeans.add(new ExcelBean(" ", " "));
        // Both the per-product and the per-staff sections are added only when printList is not
        // null. Inside, emmMap must also be non-null, because its size is read directly.
        if (data.getPrintList() != null) {
            excelBeans.add(new ExcelBean(context.getString(R.string.product_sales_details) + " >>>", " "));
            for (int i = 0; i < data.getPrintList().size(); i++) {
                OrderPrintBean orderPrintBean = data.getPrintList().get(i);
                // Entries with zero money are left out. A positive amount is labelled as sales and
                // a negative one as refund, with the sign kept in the text.
                if (orderPrintBean.getMoney() != 0) {
                    excelBeans.add(new ExcelBean(orderPrintBean.getGoodName(), orderPrintBean.getTimes() + context.getString(R.string.count)));
                    if (orderPrintBean.getMoney() > 0) {
                        excelBeans.add(new ExcelBean(context.getString(R.string.sales_amount) + "：", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(orderPrintBean.getMoney(), 100, 2), "#.##") + context.getString(R.string.money)));
                    } else {
                        excelBeans.add(new ExcelBean(context.getString(R.string.refund_amount) + "：", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(orderPrintBean.getMoney(), 100, 2), "#.##") + context.getString(R.string.money)));
                    }
                    // info joins weight and count into one line, and the sign of each picks the
                    // sold or returned wording. For example, weight 1500 with count -2 gives sold
                    // 1.5 kg, then returned 2 with the count label.
                    String info = "";
                    // The leading word comes from the weight sign. A count with the same sign then
                    // omits the repeated word, and a count with the opposite sign names its own
                    // direction.
                    if (orderPrintBean.getWight() > 0) {
                        info = context.getString(R.string.sold) + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(orderPrintBean.getWight()), 1000, 3), "#.###") + context.getString(R.string.unit_kg);
                        if (orderPrintBean.getCount() > 0) {
                            info = info + " " + Math.abs(orderPrintBean.getCount()) + context.getString(R.string.count);
                        } else if (orderPrintBean.getCount() < 0) {
                            info = info + " " + context.getString(R.string.returned) + Math.abs(orderPrintBean.getCount()) + context.getString(R.string.count);
                        }
                    } else if (orderPrintBean.getWight() < 0) {
                        info = context.getString(R.string.returned) + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(Math.abs(orderPrintBean.getWight()), 1000, 3), "#.###") + context.getString(R.string.unit_kg);
                        if (orderPrintBean.getCount() > 0) {
                            info = info + " " + context.getString(R.string.sold) + Math.abs(orderPrintBean.getCount()) + context.getString(R.string.count);
                        } else if (orderPrintBean.getCount() < 0) {
                            info = info + " " + Math.abs(orderPrintBean.getCount()) + context.getString(R.string.count);
                        }
                    } else {
                        if (orderPrintBean.getCount() > 0) {
                            info = context.getString(R.string.sold) + Math.abs(orderPrintBean.getCount()) + context.getString(R.string.count);
                        } else if (orderPrintBean.getCount() < 0) {
                            info = context.getString(R.string.returned) + Math.abs(orderPrintBean.getCount()) + context.getString(R.string.count);
                        }
                    }

                    // trim strips the leading space that is left when only the count part is
                    // present.
                    excelBeans.add(new ExcelBean(" ", info.trim()));
                    excelBeans.add(new ExcelBean(" ", " "));
                }
            }

            // The staff heading is added even when emmMap is empty, so it then appears with no
            // entries below it.
            excelBeans.add(new ExcelBean(context.getString(R.string.staff_sales_details)+ " >>>", " "));
            if (data.getEmmMap().size() > 0) {
                Set<String> strings = data.getEmmMap().keySet();
                // One block per staff name, in the iteration order of the map's key set. Final
                // sales again adds money and backMoney as stored.
                for (String str : strings) {
                    EmmBackData emmBackData = data.getEmmMap().get(str);
                    excelBeans.add(new ExcelBean(context.getString(R.string.staff_name)+ "：", str));
                    excelBeans.add(new ExcelBean(context.getString(R.string.sales_count) + "：", emmBackData.getCount() + context.getString(R.string.count)));
                    excelBeans.add(new ExcelBean(context.getString(R.string.sales_amount) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(emmBackData.getMoney(), 100, 2), "#.##") + context.getString(R.string.money))));
                    excelBeans.add(new ExcelBean(context.getString(R.string.refund_count) + "：", emmBackData.getBackCount() + context.getString(R.string.count)));
                    excelBeans.add(new ExcelBean(context.getString(R.string.refund_amount) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(emmBackData.getBackMoney(), 100, 2), "#.##") + context.getString(R.string.money))));
                    excelBeans.add(new ExcelBean(context.getString(R.string.final_sales_amount) + "：", (ScaleUtil.getTwoValidDecimal(DoubleOperation.div(emmBackData.getMoney() + emmBackData.getBackMoney(), 100, 2), "#.##") + context.getString(R.string.money))));
                    excelBeans.add(new ExcelBean(" ", " "));
                }
            }
        }
        return excelBeans;
    }

    /**
     * Writes one product per row under the topic header and returns the absolute path of the
     * written file.
     */
    public static String exportGoodData(Context context, List<OrmliteGood> good, String path, String fileName) throws Exception {
        File exists = new File(path +"/"+ fileName);
        if (exists.exists()) {
            exists.delete();
        }

        File file = new File(path +"/"+ fileName);
        WritableWorkbook workbook;

        workbook = Workbook.createWorkbook(file);
        if (workbook != null) {
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.product_info), 0);
            WritableCellFormat order = getWritableCellFormat(10, false, true, Alignment.CENTRE);
            WritableCellFormat good1 = getWritableCellFormat(10, true, true, Alignment.CENTRE);

            // Row 0 holds the header from topic, which uses the localized texts after init has
            // run.
            sheet.setRowView(0, 600);
            for (int i = 0; i < topic.length; i++) {
                sheet.setColumnView(i, 20);
                sheet.addCell(new Label(i, 0, topic[i], good1));
            }
            // One list is reused for every product and cleared at the end of each pass. Without
            // clear, rows would keep the previous products' values, and c1 would run past column
            // 5.
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < good.size(); i++) {
                OrmliteGood ormliteGood = good.get(i);
                rows.add(ormliteGood.getGoodName());
                // Price and cost are divided by 100 for display, and importExcelData multiplies
                // them by 100 again.
                rows.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(ormliteGood.getGoodPrices(), 100, 2), "#.##"));
                rows.add(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(ormliteGood.getCost(), 100, 2), "#.##"));
                // Unit 5 is exported as the localized yes text, which importExcelData maps back to
                // unit 5.
                if (ormliteGood.getGoodUnit() == 5) {
                    rows.add(context.getString(R.string.yes));
                } else {
                    rows.add(context.getString(R.string.no));
                }
                rows.add(ormliteGood.getGoodType());
                rows.add(ormliteGood.getBarCode());
                int c1 = 0;
                for (String record : rows) {
                    sheet.setRowView(i + 1, 400);// 设置行高
                    // Only price and cost (columns 1 and 2) are numeric cells. Name, piece flag,
                    // type and barcode stay text.
                    if (c1 == 1 || c1 == 2) {
                        double value = 0;
                        if (!ScaleUtil.isStringEmpty(record))
                            value = Double.parseDouble(record);
                        jxl.write.Number number = new jxl.write.Number(c1, i + 1, value, order);
                        sheet.addCell(number);
                        c1++;
                    } else {
                        Label label = new Label(c1, i + 1, record, order);
                        sheet.addCell(label);
                        c1++;
                    }
                }
                rows.clear();
            }
        }
        if (workbook != null) {
            workbook.write();
            workbook.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Appends the products found in the first sheet of the file at path to productList. Returns 0
     * on success, 1 when the column count or header texts do not match, 2 when there is no row
     * below the header, and 3 when any exception occurs.
     */
    public static int importExcelData(Context context, List<OrmliteGood> productList, String path) {
        try {
            Workbook book = Workbook.getWorkbook(new File(path));
            Sheet sheet = book.getSheet(0);

            int maxRow = sheet.getRows();
            int maxColumn = sheet.getColumns();
            // The column check runs before the row check, so a one-row sheet with the wrong width
            // returns 1, not 2.
            if (maxColumn != topic.length) {
                return 1;
            } else if (maxRow <= 1) {
                return 2;
            }
            // Row 0 is the header and every later row is a product. Each row is first read into a
            // list of six strings.
            for (int i = 0; i < maxRow; i++) {
                List<String> excelList = new ArrayList<>();
                for (int j = 0; j < maxColumn; j++) {
                    String contents = sheet.getCell(j, i).getContents();
                    // Empty cells become "", so the index lookups below always find a string.
                    if (ScaleUtil.isStringEmpty(contents)) {
                        excelList.add("");
                    } else {
                        excelList.add(contents);
                    }
                }
                if (i == 0) {// Table header
                    // The header must match the columnsTag texts exactly, so a file written under
                    // another language setting returns 1 before any product is added.
                    if (!excelList.get(0).equals(columnsTag0)
                            || !excelList.get(1).equals(columnsTag1)
                            || !excelList.get(2).equals(columnsTag2)
                            || !excelList.get(3).equals(columnsTag3)
                            || !excelList.get(4).equals(columnsTag4)
                            || !excelList.get(5).equals(columnsTag5)) {
                        return 1;
                    }
                } else {
                    // A row is imported only when its name, price and piece flag are all
                    // non-empty. Other rows are skipped without changing the return value.
                    if (!ScaleUtil.isStringEmpty(excelList.get(0))
                            && !ScaleUtil.isStringEmpty(excelList.get(1))
                            && !ScaleUtil.isStringEmpty(excelList.get(3))) {
                        OrmliteGood ormliteGood = new OrmliteGood();
                        if (!ScaleUtil.isStringEmpty(excelList.get(0))) {
                            ormliteGood.setGoodName(excelList.get(0));
                        }
                        if (!ScaleUtil.isStringEmptyDouble(excelList.get(1))) {
                            // The price text is multiplied by 100 and cast to int, which drops any
                            // fraction left over: 12.5 gives 1250, and 12.345 gives 1234.
                            ormliteGood.setGoodPrices((int) DoubleOperation.mul(Double.parseDouble(excelList.get(1)), 100));
                        }
                        if (!ScaleUtil.isStringEmptyDouble(excelList.get(2))) {
                            ormliteGood.setCost((int) DoubleOperation.mul(Double.parseDouble(excelList.get(2)), 100));
                        }
                        if (!ScaleUtil.isStringEmpty(excelList.get(3))) {
                            // Only the exact localized yes text makes a piece good (unit 5). Any
                            // other text gives unit 1.
                            if (excelList.get(3).equals(context.getString(R.string.yes))) {
                                ormliteGood.setGoodUnit(5);//是
                            } else {
                                ormliteGood.setGoodUnit(1);//否
                            }
                        } else {
                            ormliteGood.setGoodUnit(1);
                        }
                        if (!ScaleUtil.isStringEmpty(excelList.get(4))) {
                            ormliteGood.setGoodType(excelList.get(4));
                        }
                        if (!ScaleUtil.isStringEmpty(excelList.get(5))) {
                            ormliteGood.setBarCode(excelList.get(5));
                        }
                        // Products go straight into the caller's list, so rows read before an
                        // exception remain there even when 3 is returned.
                        productList.add(ormliteGood);
                    }
                }
            }
            // 0 is returned even when every data row was skipped and nothing was added.
            return 0;
        } catch (Exception e) {
            // Any failure while opening, reading or parsing, such as a price that
            // Double.parseDouble rejects, is printed and reported as code 3.
            e.printStackTrace();
        }
        return 3;
    }

}
