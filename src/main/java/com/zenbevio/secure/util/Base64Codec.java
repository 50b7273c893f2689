/*
 * Decodes standard Base64 text into bytes using a 128-entry lookup table built once in the static
 * block. decode drops spaces, tabs and line breaks and turns each full four-character group into
 * three bytes. The last group is handled apart, so one or two '=' pads shorten it to two or one
 * bytes. Malformed input yields null rather than an exception.
 */
package com.zenbevio.secure.util;

public final class Base64Codec {

    private static final char encodeTable[];
    /**
     * Indexed by ASCII code; -1 marks a character outside the alphabet.
     */
    private static final byte decodeTable[];

    static {
        decodeTable = new byte[128];
        encodeTable = new char[64];
        for(int i = 0; i < 128; i++)
            decodeTable[i] = -1;

        // 'A'-'Z' map to 0-25, 'a'-'z' to 26-51, '0'-'9' to 52-61, '+' to 62 and '/' to 63; the
        // encode table holds the inverse.
        for(int i = 90; i >= 65; i--)
            decodeTable[i] = (byte)(i - 65);

        int i = 122;
        do
        {
            if(i < 97)
                break;
            decodeTable[i] = (byte)((i - 97) + 26);
            i--;
        } while(true);
        i = 57;
        do
        {
            if(i < 48)
                break;
            decodeTable[i] = (byte)((i - 48) + 52);
            i--;
        } while(true);
        decodeTable[43] = 62;
        decodeTable[47] = 63;
        for(i = 0; i <= 25; i++)
            encodeTable[i] = (char)(65 + i);

        i = 26;
        for(int j = 0; i <= 51; j++)
        {
            encodeTable[i] = (char)(97 + j);
            i++;
        }

        i = 52;
        for(int j = 0; i <= 61; j++)
        {
            encodeTable[i] = (char)(48 + j);
            i++;
        }

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    /**
     * Compacts the non-whitespace characters to the front of the array in place and returns how
     * many there are; characters past that count are stale and must be ignored.
     */
    private static int removeWhitespace(char data[])
    {
    	int j = 0;
    	if(data == null)
    		return 0;
    	for(int i = 0; i < data.length; i++)
    	{
    		if(!isWhitespace(data[i]))
    		{
    			data[j] = data[i];
    			j++;
    		}
    	}

    	return j;
    }

    private static boolean isWhitespace(char c)
    {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }
    public static byte[] decode(String data)
    {
        byte output[] = null;
        byte temp[] = null;
        if(data == null)
            return null;
        char data2[] = data.toCharArray();
        int len = removeWhitespace(data2);
        // After whitespace is removed the length must be a multiple of four, so "TWE" gives null
        // while an empty or all-whitespace string gives an empty array.
        if(len % 4 != 0)
            return null;
        int blocks = len / 4;
        if(blocks == 0)
            return new byte[0];
        byte decodedBlock[] = new byte[blocks * 3];
        int i;
        int j;
        int out = 0;
        for(i = 0; i < blocks - 1; i++)
        {
            byte d[] = new byte[4];
            char a = data2[out++];
            if(!isBase64Char(a))
                return null;
            d[0] = decodeTable[a];
            a = data2[out++];
            if(!isBase64Char(a))
                return null;
            d[1] = decodeTable[a];
            a = data2[out++];
            if(!isBase64Char(a))
                return null;
            d[2] = decodeTable[a];
            a = data2[out++];
            if(!isBase64Char(a))
                return null;
            d[3] = decodeTable[a];
            j = i * 3;
            byte dec[] = new byte[3];
            int x = d[0];
            int y = d[1];
            // Four 6-bit values make 24 bits: byte one is all of d0 plus the top 2 bits of d1,
            // byte two the low 4 of d1 plus the top 4 of d2, byte three the low 2 of d2 plus all
            // of d3.
            dec[0] = (byte)(x << 2 | y >> 4);
            x = y & 0xf;
            y = d[2];
            dec[1] = (byte)(x << 4 | y >> 2 & 0xf);
            x = y & 3;
            y = d[3];
            dec[2] = (byte)(x << 6 | y);
            System.arraycopy(dec, 0, decodedBlock, j, 3);
        }
        j = i * 3;

        byte d[] = new byte[4];
        char a = data2[out++];
        if(!isBase64Char(a))
            return null;
        d[0] = decodeTable[a];
        a = data2[out++];
        if(!isBase64Char(a))
            return null;
        d[1] = decodeTable[a];
        a = data2[out++];
        char z = data2[out++];
        if(!isBase64Char(a) || !isBase64Char(z))
        {
            // "xx==" carries one byte, so the low 4 bits of the second value must be zero or the
            // input is rejected.
            if(isPadding(a) && isPadding(z))
            {
                if((d[1] & 0xf) != 0)
                    return null;
                byte tmp[] = new byte[i * 3 + 1];
                System.arraycopy(decodedBlock, 0, tmp, 0, i * 3);
                tmp[j] = (byte)(d[0] << 2 | d[1] >> 4);
                return tmp;
            }
            // "xxx=" carries two bytes; e.g. "TWE=" gives 19, 22, 4, the low 2 bits of 4 are zero,
            // and the bytes are 19<<2|22>>4 = 77 and 6<<4|4>>2 = 97.
            if(!isPadding(a) && isPadding(z))
            {
                d[2] = decodeTable[a];
                if((d[2] & 3) != 0)
                    return null;
                byte tmp[] = new byte[i * 3 + 2];
                System.arraycopy(decodedBlock, 0, tmp, 0, i * 3);
                tmp[j] = (byte)(d[0] << 2 | d[1] >> 4);
                tmp[j + 1] = (byte)((d[1] & 0xf) << 4 | d[2] >> 2 & 0xf);
                return tmp;
            } else
            {
                // A pad followed by a non-pad character is rejected.
                return null;
            }
        }
        d[2] = decodeTable[a];
        d[3] = decodeTable[z];
        output = new byte[i * 3 + 3];
        System.arraycopy(decodedBlock, 0, output, 0, i * 3);
        int output_index = i * 3;
        int block_index = 0;
        byte bits = (byte)(d[block_index++] << 2 | d[block_index] >> 4);
        output[output_index++] = bits;
        block_index++;
        bits = (byte)((d[block_index] & 0xf) << 4 | d[block_index + 1] >> 2 & 0xf);
        output[output_index++] = bits;
        block_index++;
        bits = (byte)((d[block_index] & 3) << 6 | d[block_index + 1]);
        output[output_index++] = bits;
        block_index++;
        temp = output;
        return temp;
    }

    private static boolean isPadding(char c)
    {
        return c == '=';
    }

    private static boolean isBase64Char(char c)
    {
        // Characters at or above 128 count as invalid before the table is indexed.
        return c < '\200' && decodeTable[c] != -1;
    }
}
