package com.mivavan.jIproxy;

/**
 * The checked exception of the device protocol code: a socket that cannot be opened, a packet
 * that cannot be sent, or a connection that the peer ends.
 */
class IproxyException extends Exception
{
    public IproxyException(String message)
    {
        super(message);
    }
}
