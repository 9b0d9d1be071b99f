package com.ca.symdump.cics.views.cicsoptions;

public class CICSOptionsViewLabelProvider {

	static String cacopyright="Copyright (c) 2016 Example Corp";
    
    public CICSOptionsViewLabelProvider(){}
}
