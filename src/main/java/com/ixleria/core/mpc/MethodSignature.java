package com.ixleria.core.mpc;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * <b>MethodSignature.java</b>
 *
 * <p>
 * Helpers for the names of methods that are called by name.
 * </p>
 */
public class MethodSignature
{
	protected static final Set KEYWORDS = new HashSet( Arrays.asList( new String[] {
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue",
		"default", "do", "double", "else", "enum", "extends", "false", "final", "finally", "float", "for", "goto",
		"if", "implements", "import", "instanceof", "int", "interface", "long", "native", "new", "null", "package",
		"private", "protected", "public", "return", "short", "static", "strictfp", "super", "switch",
		"synchronized", "this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while" } ) );
	
	/**
	 * @param name a text
	 * @return true when the text can be the name of a Java method: an identifier that is no keyword
	 */
	public static boolean isMethodName( String name )
	{
		if( name == null || name.length( ) == 0 || ! Character.isJavaIdentifierStart( name.charAt( 0 ) ) || KEYWORDS.contains( name ) )
		{
			return false;
		}
		for( int i = 1; i < name.length( ); i++ )
		{
			if( ! Character.isJavaIdentifierPart( name.charAt( i ) ) )
			{
				return false;
			}
		}
		return true;
	}
}
