package de.hybris.bootstrap.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Enables annotation of methods as getters or setters.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Accessor
{

	/**
	 * Name of property to get/set
	 * 
	 * @return name of property to get/set
	 */
	String qualifier();

	/**
	 * Indicates if method acts as getter or setter
	 * 
	 * @return Type
	 */
	Type type();


	/**
	 * Kinds of accessor methods
	 */
	enum Type
	{
		/**
		 * Each annotated method carries one value: GETTER reads the property named by qualifier,
		 * SETTER writes it.
		 */
		GETTER, SETTER,
	}
}
