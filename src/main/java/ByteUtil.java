final class ByteUtil
{
	/**
	 * a followed by b in a new array.
	 */
	static byte[] merge( byte[] a, byte[] b )
	{
		// Neither input is changed, and an empty input adds nothing.
		byte[] result = new byte[ a.length + b.length ];
		System.arraycopy( a, 0, result, 0, a.length );
		System.arraycopy( b, 0, result, a.length, b.length );
		return result;
	}
}
