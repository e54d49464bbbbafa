/*
 * Two stateless helpers: one maps screen width to a font size, the other maps screen density to a
 * whole number of pixels per millimetre.
 */
package com.chinamobile.cmecg.core;

//公用的一些函数
public class CommonClass
{
	//根据设备的像素多少调整字号
	static public int adjustFontSize(int screenWidth, int screenHeight)
	{
		int fontSize = 10;
		// Only width decides the size; for example, a width of 400 fails the 320 test and returns
		// 24.
		if (screenWidth <= 240)
		{
			fontSize = 10;
		}
		else if (screenWidth <= 320)
		{
			fontSize = 14;
		}
		else if (screenWidth <= 480)
		{
			fontSize = 24;
		}
		else if (screenWidth <= 540)
		{
			fontSize = 26;
		}
		else
		{
			fontSize = 30;
		}
		return fontSize;
	}

	//按屏幕密度分档返回1mm所用的像素数
	static public int get1mmSpacePixNum(int densityDpi){
		//注意数据类型，不要转化成float类型。
		int dotsPerMM = 0;
		if (120 >= densityDpi)
		{
			dotsPerMM = 1;
		}
		else if (160 >= densityDpi)
		{
			dotsPerMM = 2;
		}
		else if (240 >= densityDpi)
		{
			dotsPerMM = 3;
		}
		else if (480 >= densityDpi)
		{
			dotsPerMM = 4;
		}
		else
		{
			// Above 480 dpi, integer division sets the value, so 640 / 120 gives 5.
			dotsPerMM = densityDpi / 120;
		}
		
		return dotsPerMM;
	}
}
