/*
 * Decodes a metadata buffer into a MetadataList in one of two formats, picked by tag. Tag 0 walks
 * a bit-level table and emits an AitEntry for each entry that has both a URL prefix and a suffix.
 * It returns null if the first byte is not 0x74 or if no entry was found. Any other tag reads a
 * fixed record of two strings, two longs and a trailing payload into a single EmbeddedEvent.
 */
package app.parse;

import bitstream.BitReader;

import buffer.InputBuffer;

import decoder.BufferDecoder;

import event.EmbeddedEvent;

import media.MetadataItem;
import media.MetadataList;

import util.ByteReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public final class MetadataParser extends BufferDecoder {
    public final int tag;

    public MetadataParser(int tag) {
        this.tag = tag;
    }

    @Override
    public final MetadataList decode(InputBuffer inputBuffer, ByteBuffer data) {
        switch (this.tag) {
            case 0:
                // Table 0x74: collects one URL per application entry.
                byte tableId = data.get();
                if (tableId != 0x74) return null;
                // BitReader starts at the beginning of the array, so the 12 skipped bits cover the
                // table id byte plus four more bits before the 12-bit length.
                byte[] bytes = data.array();
                int size = data.limit();
                BitReader bits = new BitReader(bytes, size);
                bits.skipBits(12);
                int length = bits.readBits(12);
                // After 24 bits the reader sits at byte 3, so a length of 40 gives a limit of 3 +
                // 40 - 4 = 39, and the last four bytes are never parsed as entries.
                int limit = bits.bytePosition() + length - 4;
                bits.skipBits(44);
                int skipLength = bits.readBits(12);
                bits.skipBytes(skipLength);
                bits.skipBits(16);

                ArrayList<MetadataItem> list = new ArrayList<>();
                while (bits.bytePosition() < limit) {
                    bits.skipBits(48);
                    int controlCode = bits.readBits(8);
                    bits.skipBits(4);
                    int loopLength = bits.readBits(12);
                    // The descriptor loop of each entry is bounded by loopEnd; a 12-bit loopLength
                    // allows at most 4095 bytes.
                    int loopEnd = bits.bytePosition() + loopLength;
                    String urlPrefix = null;
                    String urlSuffix = null;

                    while (bits.bytePosition() < loopEnd) {
                        int descriptorTag = bits.readBits(8);
                        int descriptorLength = bits.readBits(8);
                        int descriptorEnd = bits.bytePosition() + descriptorLength;
                        if (descriptorTag != 2) {
                            // The suffix is read as US-ASCII over the whole descriptor length, and
                            // a later descriptor with the same tag replaces it.
                            if (descriptorTag == 21) {
                                byte[] suffixBytes = new byte[descriptorLength];
                                bits.readBytes(suffixBytes, descriptorLength);
                                urlSuffix = new String(suffixBytes, StandardCharsets.US_ASCII);
                            }
                        } else {
                            int descriptorType = bits.readBits(16);
                            bits.skipBits(8);
                            if (descriptorType == 3) {
                                // Each pass reads one length-prefixed prefix and then skips a
                                // counted list of length-prefixed entries; when there are several
                                // passes, the last prefix wins.
                                while (bits.bytePosition() < descriptorEnd) {
                                    int prefixLength = bits.readBits(8);
                                    byte[] prefixBytes = new byte[prefixLength];
                                    bits.readBytes(prefixBytes, prefixLength);
                                    urlPrefix = new String(prefixBytes, StandardCharsets.US_ASCII);
                                    int entryCount = bits.readBits(8);
                                    for (int index = 0; index < entryCount; index++) {
                                        int entryLength = bits.readBits(8);
                                        bits.skipBytes(entryLength);
                                    }
                                }
                            }
                        }
                        // Jumping to descriptorEnd realigns the reader after every descriptor,
                        // whether it was skipped, fully read or read only in part.
                        bits.setPosition(descriptorEnd * 8);
                    }
                    // Realigning to loopEnd keeps the outer loop on entry boundaries even when the
                    // descriptors do not fill the loop exactly.
                    bits.setPosition(loopEnd * 8);
                    if (urlPrefix != null && urlSuffix != null) {
                        String fullUrl = urlPrefix.concat(urlSuffix);
                        list.add(new AitEntry(fullUrl, controlCode));
                    }
                }
                if (list.isEmpty()) {
                    return null;
                }
                return new MetadataList(list);

            default:
                // Two strings, two longs, then the remaining bytes as payload.
                ByteReader reader = new ByteReader(data.array(), data.limit());
                String id = reader.readString();
                // getClass throws NullPointerException when readString returned null, so a missing
                // string stops the decoding.
                id.getClass();
                String url = reader.readString();
                url.getClass();
                long startTimeUs = reader.readLong();
                long endTimeUs = reader.readLong();
                // Every byte between the reader's position after the two longs and the buffer
                // limit is copied out as the payload, which may be empty.
                byte[] privateData = Arrays.copyOfRange(reader.data, reader.position, reader.limit);
                MetadataItem entry = new EmbeddedEvent(id, url, startTimeUs, endTimeUs, privateData);
                return new MetadataList(new MetadataItem[]{entry});
        }
    }
}
