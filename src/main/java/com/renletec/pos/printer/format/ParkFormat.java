/*
 * Builds the raw ESC/POS byte stream for a parking voucher from a PrinterEntity, appending to one
 * Vector<Byte> in a fixed section order. Sections whose field is null are skipped, but the three
 * dash lines are always printed. Every text line is written as GBK bytes followed by a line feed.
 */
package com.renletec.pos.printer.format;

import com.renletec.pos.entity.BasePrintEntity;
import com.renletec.pos.entity.PrinterEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * ESC/POS layout of a parking voucher, text in GBK: title, header, dash, list rows, dash,
 * content, dash, bottom, company. A null entity prints the demo voucher.
 */
public class ParkFormat extends BaseFormat {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte FS = 0x1C;
    private static final byte LF = 0x0A;

    private static final String DASH = "--------------------------------";

    @Override
    public Vector<Byte> getClassic(BasePrintEntity parkInfo) {
        // Anything that is not a PrinterEntity, null included, prints the demo voucher.
        PrinterEntity entity = parkInfo instanceof PrinterEntity ? (PrinterEntity) parkInfo : createDemo();
        Vector<Byte> data = new Vector<>();
        // initialise, then Chinese character mode
        addBytes(data, ESC, (byte) 0x40);
        addBytes(data, FS, (byte) 0x26);

        if (entity.title != null) {
            // The title is centred, enlarged and bold, then bold and size are switched back so the
            // rest prints at normal size; an empty line follows.
            align(data, 1);
            addBytes(data, GS, (byte) 0x21, (byte) 0x11);
            addBytes(data, ESC, (byte) 0x45, (byte) 1);
            addLine(data, entity.title);
            addBytes(data, ESC, (byte) 0x45, (byte) 0);
            addBytes(data, GS, (byte) 0x21, (byte) 0);
            addBytes(data, LF);
        }
        // Body text is left-aligned from here on.
        align(data, 0);
        addLines(data, entity.header);
        addLine(data, DASH);
        if (entity.list != null) {
            // The cells of a row are joined by two spaces, and null cells print as empty text, so
            // ["A", null, "B"] prints "A    B"; null rows are skipped.
            for (List<String> row : entity.list) {
                if (row != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String cell : row) {
                        if (sb.length() > 0) {
                            sb.append("  ");
                        }
                        sb.append(cell == null ? "" : cell);
                    }
                    addLine(data, sb.toString());
                }
            }
        }
        addLine(data, DASH);
        addLines(data, entity.content);
        addLine(data, DASH);
        if (entity.bottom != null) {
            // A "\n" inside the text encodes as the same line-feed byte, so the bottom can span
            // several printed lines.
            addLine(data, entity.bottom);
        }
        if (entity.comp != null) {
            // The company line is centred, then alignment is set back to left.
            align(data, 1);
            addLine(data, entity.comp);
            align(data, 0);
        }
        // feed past the cutter, then cut
        addBytes(data, ESC, (byte) 0x64, (byte) 4);
        addBytes(data, GS, (byte) 0x56, (byte) 0);
        return data;
    }

    private PrinterEntity createDemo() {
        PrinterEntity demo = new PrinterEntity();
        demo.title = "停车凭证（测试）";
        demo.header = Arrays.asList("车牌号：粤A12345", "泊位号：001");
        List<List<String>> list = new ArrayList<>();
        list.add(Arrays.asList("入场时间", "2024-01-01 08:00"));
        list.add(Arrays.asList("离场时间", "2024-01-01 09:30"));
        demo.list = list;
        demo.content = Arrays.asList("应收金额：5.00元", "实收金额：5.00元");
        demo.bottom = "此为测试凭证\n请妥善保管";
        demo.comp = "测试打印";
        return demo;
    }

    private void align(Vector<Byte> data, int n) {
        addBytes(data, ESC, (byte) 0x61, (byte) n);
    }

    private void addLines(Vector<Byte> data, List<String> lines) {
        if (lines != null) {
            for (String line : lines) {
                addLine(data, line == null ? "" : line);
            }
        }
    }

    /**
     * GBK gives the printer's Chinese mode the bytes it reads; where GBK is unavailable the
     * platform default charset is used. Every caller here passes non-null text.
     */
    private void addLine(Vector<Byte> data, String text) {
        try {
            addBytes(data, text.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            addBytes(data, text.getBytes());
        }
        addBytes(data, LF);
    }

    /**
     * Appends each byte in argument order.
     */
    private void addBytes(Vector<Byte> data, byte... bytes) {
        for (byte b : bytes) {
            data.add(b);
        }
    }
}
