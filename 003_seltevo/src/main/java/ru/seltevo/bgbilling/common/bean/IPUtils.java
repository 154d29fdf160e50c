package ru.seltevo.bgbilling.common.bean;

import java.math.BigInteger;

/**
 * Проверки IP-адресов, заданных байтами (4 байта - IPv4, 16 - IPv6).
 */
public class IPUtils {
    /**
     * Диапазон from - to является ровно одной подсетью: адреса одной длины отличаются только в
     * младших битах, у from эти биты нули, у to - единицы. Например, 10.0.0.0 - 10.0.0.255 (/24)
     * - подсеть, а 10.0.0.1 - 10.0.0.255 - нет. Один адрес (from == to) - подсеть /32 (/128).
     */
    public static boolean isRangeValidNet(byte[] from, byte[] to) {
        // Addresses of different lengths, such as IPv4 against IPv6, never form a subnet.
        if (from == null || to == null || from.length == 0 || from.length != to.length) {
            return false;
        }
        // Signum 1 reads the bytes as unsigned, so byte 255 is not -1.
        BigInteger start = new BigInteger(1, from);
        BigInteger end = new BigInteger(1, to);
        BigInteger hostBits = start.xor(end);
        // hostBits must look like 0...01...1
        if (hostBits.and(hostBits.add(BigInteger.ONE)).signum() != 0) {
            return false;
        }
        // The host bits must all be zero in from and all one in to. From == to gives hostBits 0,
        // which passes.
        return start.and(hostBits).signum() == 0 && end.and(hostBits).equals(hostBits);
    }
}
