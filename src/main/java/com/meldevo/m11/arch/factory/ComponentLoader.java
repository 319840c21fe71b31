package com.meldevo.m11.arch.factory;

import com.meldevo.m11.arch.m11component.IM11Component;

//!
//! Summary
//!
//!  Loads the component using Class.forName(<component-name>).newInstance()
//!
public class ComponentLoader
{

    //!
    //! Summary
    //!
    //!  Loads the component using Class.forName(<component-name>).newInstance().
    //!  Returns component as an IM11Component

    //! Arguments
    //!  String <component-name>
    //!
    //! Result
    //!  The loaded IM11Component, or null if it could not be loaded
    //!
    //! Exceptions
    //!
    //!   None; load errors are printed and null is returned.
    //!
	public IM11Component load(String name)
	{
    	IM11Component vComponent = null;
        Class  	   vClass        = null;
        Object     vInstance     = null;

		try
		{
			// A null name returns null without any lookup.
			if (name != null)
			{
		    	vClass       = null;
	  			vInstance    = null;

				// The name must be fully qualified and on the classpath; newInstance needs a
				// public no-argument constructor.
				vClass    = Class.forName(name);
				vInstance = vClass.newInstance();
				
				// An instance of any other type is discarded and null is returned.
				if (vInstance instanceof IM11Component)
					vComponent = (IM11Component)vInstance;
			}
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("Class not found: " + name);
        }
        catch (Exception e)
        {
            System.out.print("Load Error:");
            e.printStackTrace();
        }
		return vComponent;
	}
}
