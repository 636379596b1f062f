/*
 * Writes an array of packed pixels to disk as an uncompressed BMP file. save checks the input and
 * sizes one ByteBuffer for the whole file. It then fills in the 14-byte file header and the
 * 40-byte info header, adds a 256-entry palette for one-byte pixels, and writes the rows bottom-up
 * with each row padded to four bytes. ColorTable builds that palette, and writeInt and writeShort
 * turn header fields into little-endian bytes.
 */
package es.valmera.alertlt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AndroidBmpUtil {

    /**
     * 将像素数据保存为位图文件到手机本地
     * @param DataBuffer 待保存的图片数据
     * @param width 需要保存图片的宽
     * @param height 需要保存图片的高
     * @param channels 每像素字节数（1 或 3）
     * @param filename 文件名（取其名称部分）
     * @return 是否已保存
     * @throws IOException
     */
    public static boolean save(int[] DataBuffer,int width,int height, int channels,String filename)
            throws IOException {
        // 如果位图数据长度不符或者文件名为空，直接返回
        if (    DataBuffer.length != width * height)
            return false;
        if (filename == null)
            return false;
        // 获取文件的目录
        File fileDirectory = Util.creaDirectorios(MainActivity.yo,"BMP");

        String path = "";
        File file = new File(filename);

        path = fileDirectory + "/" + file.getName() + ".BMP";
        // 每行所占用的实际存储空间大小
        int rowBytes = channels * width;
        // 计算规则
        int padLength = 0;
        byte[] padBuf = null;
        boolean bPad = false;
        // 每行字节数必须为4的倍数，如果不够，必须补齐
        if (rowBytes % 4 > 0) {
            // 如果不补齐，取得4的个数
            padLength = rowBytes % 4;
            // 补齐后应该取得的个数
            padLength = 4 - padLength;
            // Example: width 10 and channels 3 give rowBytes 30; 30 % 4 is 2, so padLength is 2
            // and every stored row takes 32 bytes.
            bPad = true;
            padBuf = new byte[padLength];
            // 补齐的字节，全部初始化成0xFF
            for (int i = 0; i < padLength; i++) {
                padBuf[i] = (byte) 0xFF;
            }
        }
        // 存储空间大小
        int buffSize = (rowBytes + (!bPad ? 0 : padBuf.length))
                * height;
        // BMP文件头
        int imageDataBefore = 54;
        // 是否有调色版,256
        if (channels == 1) {
            // One-byte pixels are palette indices, so 256 four-byte entries (1024 bytes) sit
            // between the headers and the pixel data, and the data offset becomes 1078.
            imageDataBefore += 1024;
        }
        // BMP文件总大小
        int bufferSize = imageDataBefore + buffSize;
        // The buffer is sized exactly for the headers, the palette and the padded rows, so
        // buffer.array() later holds the full file with no unused tail.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        // bmp类型
        buffer.put((byte) 'B');
        buffer.put((byte) 'M');
        // 信息头,文件总大小,文件保留字,必须为0
        buffer.put(writeInt(bufferSize));
        buffer.put(writeShort((short) 0));
        buffer.put(writeShort((short) 0));
        // 信息头,文件从开始到位图数据(bitmap data)开始的偏移量
        buffer.put(writeInt(imageDataBefore));
        // 信息头,size
        buffer.put(writeInt(40));
        // 信息头,图像的宽
        // The width in pixels; readers find the pad bytes themselves from it.
        buffer.put(writeInt(width));
        // 信息头,图像的高
        buffer.put(writeInt(height));
        // 信息头,目标设备为1
        buffer.put(writeShort((short) 1));
        // biBitCount=每像素位数
        buffer.put(writeShort((short) (channels * 8)));
        // 信息头,图像压缩类型-biCompression=BI_RGB=0
        buffer.put(writeInt(0));
        // 信息头,图像数据的字节数
        buffer.put(writeInt(buffSize));
        // 信息头,水平分带率（像素/米）
        buffer.put(writeInt(0));
        // 信息头,垂直分带率（像素/米）
        buffer.put(writeInt(0));
        // 信息头,实际用到的颜色数,如果是为0,则表示 2的 biBitCount 次方,实际可以使用的颜色数
        buffer.put(writeInt(0));
        // 信息头,数组中颜色的索引数
        buffer.put(writeInt(0));
        // 存储颜色表,用于显示(对灰度图象）
        if (channels == 1) {
            byte[] colorTable = ColorTable();
            for (byte tb : colorTable) {
                buffer.put(tb);
            }
        }
        // Index of the first pixel of the last image row. A positive height in the header means
        // bottom-up storage, so rows are emitted from the bottom of DataBuffer upward; width 10
        // and height 4 start at 30, then 20, 10 and 0.
        int beginY = (height-1)*width; //最后一排位置锚点

        // 从最后一排开始向上逐行写入
        int off = beginY;
        // height serves as the row countdown and ends at 0; the header already holds the original
        // value.
        while (height > 0) {
            for (int i = off; i < off + width; i++) {
                // Each int is read as 0x00RRGGBB and written in B, G, R order; with channels 1
                // only the low byte is written, as a palette index.
                buffer.put((byte) (DataBuffer[i] & 0x000000FF));//b
                if ( channels==3) {
                    buffer.put((byte) ((DataBuffer[i] & 0x0000FF00) >> 8));//g
                    buffer.put((byte) ((DataBuffer[i] & 0x00FF0000) >> 16));//r
                }
            }
            if (bPad) {
                buffer.put(padBuf);
            }

            height--;
            off = off - width;
        }
        // A failure to open or write throws IOException to the caller rather than returning false;
        // once opened, the stream is closed even if the write fails.
        FileOutputStream fos = new FileOutputStream(path);
        try {
            fos.write(buffer.array());
        } finally {
            fos.close();
        }
        return true;
    }

    /**
     * 构建图片调色版
     *
     * @return 调色版
     */
    private static byte[] ColorTable() {
        // 颜色
        int color = 0;
        // 初始化调色板（1024=256*4）
        byte[] bRet = new byte[1024]; // b g r (r=g＝b)构成

        for (int i = 0; i < 256; i++) {
            // Entry i is grey level i in B, G, R order, followed by a zero reserved byte.
            bRet[color++] = (byte) i;
            bRet[color++] = (byte) i;
            bRet[color++] = (byte) i;

            // Entry 128 is overwritten with pure red (B=0, G=0, R=255), so pixel value 128 shows
            // red instead of mid-grey.
            if (i==128)
             { bRet[color-3] = (byte) 0;
                 bRet[color-2] = (byte) 0;
                 bRet[color-1] = (byte) 255;
             }
         bRet[color++] =(byte)  0;

        }
        return bRet;
    }

    /**
     * 转成字节的小端模式
     *
     * @param paramInt 参数
     * @return 字节组
     * @throws IOException
     */
    private static byte[] writeInt(int paramInt) throws IOException {
        // Little-endian order, lowest byte first: 54 becomes the bytes 36 00 00 00 in hex.
        return new byte[] { (byte) (paramInt & 0xFF),
                (byte) ((paramInt & 0xFF00) >> 8),
                (byte) ((paramInt & 0xFF0000) >> 16),
                (byte) ((paramInt & 0xFF000000) >> 24) };
    }

    /**
     * 转成字节的小端模式
     *
     * @param paramShort 参数
     * @return 字节组
     * @throws IOException
     */
    private static byte[] writeShort(short paramShort) throws IOException {
        return new byte[] { (byte) (paramShort & 0xFF),
                (byte) ((paramShort & 0xFF00) >> 8) };
    }
}
