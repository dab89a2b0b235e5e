/*
 * Reads and writes the encrypted cache layout: "AT", then bytes from CacheConfig.VERSION_TAG whose
 * first 16 the reader keeps as IV, an 8-byte source length, an 8-byte song info length with its
 * encrypted bytes, then blocks each prefixed by an 8-byte packed index and length. Before the
 * block whose number equals getBlockCount, an extra 8-byte marker holds songId plus fileLength,
 * and the key depends on both. The read constructor scans to that marker, recovers songId, then
 * reopens the file, so callers read in order: checkMagic, readSrcLength, readSongInfo, then
 * readBlock repeatedly. blockIndex counts blocks in both directions and must start at zero.
 */
package com.ixderex.music.cache.file;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.config.CacheConfig;
import com.ixderex.music.cache.crypto.CacheHelper;
import com.ixderex.music.cache.crypto.LongByteConverter;
import com.ixderex.music.cache.exception.DecodeException;
import com.ixderex.music.cache.exception.EncodeException;

import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFile {


    private final int version = 2;
    private FileOutputStream out;
    private SourceReader reader;
    /**
     * 实际要写入的byte 长度
     */
    public long fileLength;
    /**
     * Given directly when writing; when reading it is recovered from the marker as the marker
     * value minus fileLength.
     */
    public long songId;
    private byte[] iv;
    /**
     * Built by initKey from songId and fileLength; each block key combines it with a digest of the
     * block's two-digit index.
     */
    private byte[] key;

    private int blockIndex = 0;//块的索引

    public CacheFile(FileOutputStream out, long songId, long fileLength) {
        this.out = out;
        this.fileLength = fileLength;
        this.songId = songId;
        initKey();
    }

    public CacheFile(String srcFilePath) throws DecodeException, IOException {
        reader = new SourceReader(srcFilePath);
        // Only a successful header parse reopens the file and builds the key; otherwise reader
        // stays where parsing stopped and key stays null.
        if (parseHeader()) {
            reader.close();
            blockIndex = 0;//重置为 0
            reader = new SourceReader(srcFilePath);
            initKey();
        }
    }


    /**
     * Joins the decimal digits, so index 40 and length 4112 give 404112; this only splits back
     * correctly because the index always has two digits.
     */
    private long packLength(long length, int position) {
        return Long.parseLong("" + position + length);
    }

    private long readLength(SourceReader byteBuffer) throws DecodeException, IOException {
        //buffer 的长度 block
        byte[] lengthBytes = new byte[8];
        int read = byteBuffer.read(lengthBytes);
        if (read != lengthBytes.length)
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_LENGTH_ERROR, "Get EncodeBytes Length Error.");
        long length = LongByteConverter.bytesToLong(lengthBytes);
        return length;
    }

    private byte[] allocateBuffer(long length) throws DecodeException, IOException {
        // Rejects negative lengths and lengths beyond the bytes still available, so a corrupt
        // header cannot force a huge allocation.
        if (length < 0 || length > reader.available())
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_LENGTH_ERROR, "Get EncodeBytes Length Error.");
        return new byte[(int) length];
    }

    /**
     * 由文件 key 和块索引生成块的 key
     */
    private byte[] getBlockKey(long position) {
        return CacheHelper.concatHalves(key, CacheHelper.buildKeyDigest(position));
    }

    private int extractIndex(long position) {
        String str = String.valueOf(position);
        // Takes the first two decimal digits. For 404112 that is 40, and extractLength gives 4112.
        // A single-digit value is prefixed with 1, so 5 gives 15.
        String index = position < 10 ? "1" + str : str.substring(0, 2);
        return Integer.parseInt(index);
    }

    private long extractLength(long position) {
        String str = String.valueOf(position);
        // Drops the leading two digits; extractIndex always yields a value from 10 to 99, so what
        // remains is the length.
        String length = str.substring(2);
        return Long.parseLong(length);
    }


    private void initKey() {
        // Both inputs must match the writer's values; on the reading side parseHeader recovers
        // songId before this runs.
        key = CacheHelper.buildRangeDigest(songId, fileLength);
    }

    private boolean parseHeader() throws DecodeException {
        int offset = 0;
        try {

            // Walks the file in write order, discarding song info and block data, only to reach
            // the songId marker.
            if (checkMagic()) {
                long srcLength = readSrcLength();
                fileLength = srcLength;
                //读取 加密过 songinfo 长度
                //buffer 的长度
                long encodeSongInfoLength = readLength(reader);
                byte[] encodeSongInfo = allocateBuffer(encodeSongInfoLength);
                reader.read(encodeSongInfo);

                //读取 多少个块
                int blockCount = getBlockCount();
                // Skips exactly blockCount blocks, which is where writeBlockHeader put the marker;
                // it stops early if exactly 8 bytes remain, and those are then read as the marker.
                for (int i = offset; i < blockCount; i++) {
                    long position = readLength(reader);
                    long length = extractLength(position);
                    byte[] encodeBytes = allocateBuffer(length);
                    reader.read(encodeBytes);

                    if (reader.available() == 8) {
                        break;
                    }
                }
                byte[] songId = new byte[8];
                int read = reader.read(songId);
                if (read != songId.length)
                    throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_SONG_ID_ERROR, "Get SongId Error.");

                long songIdorFileLength = LongByteConverter.bytesToLong(songId);
                // Undoes writeBlockHeader, which stored songId plus fileLength.
                this.songId = songIdorFileLength - srcLength;
            } else
                return offset != 0;

            return true;
        } catch (IOException e) {
            // Any IO failure during parsing is reported as a song id error.
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_SONG_ID_ERROR, "Get SongId Error.");
        }

    }

    /**
     * 到达标记块时跳过写入的 songId 标记
     */
    private void readBlockHeader() throws DecodeException, IOException {
        int blockCount = getBlockCount();
        if (blockIndex == blockCount) {
            // Reads and discards the marker so the next 8 bytes are this block's packed header.
            readLength(reader);
        }
        blockIndex++;
    }

    private int getBlockCount() {
        // Writer and reader must compute this from the same fileLength, or the marker position
        // will not match. A file shorter than one block has its marker before block 0.
        long blocks = fileLength / CacheConfig.getBlockSize();
        return blocks == 0 ? 0 : (int) ((fileLength / 1024) % blocks);
    }


    public void close() throws IOException {
        if (reader != null) {
            reader.close();
            // Nulling each stream makes a second close do nothing.
            reader = null;
        }

        if (out != null) {
            out.close();
            out = null;
        }
    }

    public void writeData(byte[] songInfo) throws IOException {
        //写入歌曲信息
        if (songInfo == null) {
            // Null song info is stored as a zero length with no bytes, which readSongInfo returns
            // as null.
            byte[] encodeBytesanddataLengthBytes = LongByteConverter.longToBytes(0L);
            out.write(encodeBytesanddataLengthBytes);
        } else {
            // Song info is encrypted with the file key alone, without a block index digest.
            byte[] encodeSongInfo = CacheHelper.encryptAes(CacheHelper.concatHalves(key, null), songInfo, 0, songInfo.length);
            byte[] lengthBytes = LongByteConverter.longToBytes(encodeSongInfo.length);
            out.write(lengthBytes);
            out.write(encodeSongInfo);
        }
    }

    public void writeBlock(byte[] dataBuffer, int length) throws EncodeException, IOException {
        writeBlockHeader();
        // The index comes from the plaintext length, so 4096 gives 40, and is packed into the
        // header so the reader can rebuild the same block key.
        int index = extractIndex(length);
        byte[] encodeBytes = CacheHelper.encryptAes(getBlockKey(index), dataBuffer, 0, length);
        if (encodeBytes == null)
            throw new EncodeException(CacheManager.CreateFileCallback.ENCODE_BYTES_ERROR, "encode buffer error");

        //写入 长度
        long position = packLength(encodeBytes.length, index);
        byte[] encodeBytesLengthBytes = LongByteConverter.longToBytes(position);
        out.write(encodeBytesLengthBytes);

        //write data
        out.write(encodeBytes);
    }


    public boolean checkMagic() throws IOException {
        byte[] buf = new byte[2];
        // Must be the first read on a freshly opened reader, because it consumes the magic and, on
        // success, the 16-byte IV.
        int read = reader.read(buf);
        String magic = new String(buf);
        if ("AT".equals(magic)) {
            //读取初始化向量
            iv = new byte[16];
            read = reader.read(iv);
            return true;
        }

        return false;
    }

    public void writeMagic() throws IOException {
        out.write("AT".getBytes());
        out.write(CacheConfig.VERSION_TAG.getBytes());
    }

    public void writeBlockHeader() throws IOException {
        int blockCount = getBlockCount();
        if (blockIndex == blockCount) {
            // Storing the sum rather than songId means parseHeader can recover songId only once
            // fileLength is known.
            long songIdOrfileLength = songId + fileLength;
            byte[] songIdBytes = LongByteConverter.longToBytes(songIdOrfileLength);
            out.write(songIdBytes);
        }

        blockIndex++;
    }

    public long readSrcLength() throws DecodeException, IOException {
        byte[] buf = new byte[8];
        int read = reader.read(buf);
        if (read != buf.length)
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_FILE_LENGTH_ERROR, "Get SrcFile Length Error.");

        //读取实际要写入的文件流的长度
        return LongByteConverter.bytesToLong(buf);
    }

    /**
     * 写入真实文件的长度
     */
    public void writeFileLength() throws IOException {
        byte[] dataLengthBytes = LongByteConverter.longToBytes(fileLength);
        out.write(dataLengthBytes);
    }

    /**
     * get SongInfo byte
     */
    public byte[] readSongInfo() throws DecodeException, IOException {
        byte[] songInfo = null;
        // A zero length, as written for null song info, skips decryption and returns null.
        long encodeSongInfoLength = readLength(reader);
        if (encodeSongInfoLength > 0) {
            byte[] encodeSongInfo = allocateBuffer(encodeSongInfoLength);
            // 读取数据流
            int read = reader.read(encodeSongInfo);
            if (read < 0)
                throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_ERROR, "get songinfo error");
            // Decrypts only the bytes actually read, which may be fewer than the stored length.
            songInfo = CacheHelper.decryptAes(CacheHelper.concatHalves(key, null), iv, encodeSongInfo, 0, read);
        }
        return songInfo;
    }


    public byte[] readBlock() throws DecodeException, IOException {

        // Must run first so the marker is skipped when it is due before this block.
        readBlockHeader();
        long position = readLength(reader);
        long length = extractLength(position);
        byte[] encodeBytes = allocateBuffer(length);
        // 读取数据流

        int read = reader.read(encodeBytes);

        //read bytes. decode bytes
        if (read <= 0)
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_ERROR, "decode buffer error");
        // The first two digits of the packed header give back the index used when encrypting.
        byte[] decodeBytes = CacheHelper.decryptAes(getBlockKey(extractIndex(position)), iv, encodeBytes, 0, read);
        if (decodeBytes == null)
            throw new DecodeException(CacheManager.GetFileCallback.DECODE_READ_ENCODE_BYTES_ERROR, "decode buffer error");

        return decodeBytes;
    }

}
