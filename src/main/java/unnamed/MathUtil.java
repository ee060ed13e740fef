/*
 * Static arctangent, power, exponential and logarithm functions built from basic arithmetic. atan2
 * reduces to atan, exp multiplies an integer power from pow by a series for the fraction, and
 * log10 divides two ln results.
 */
package unnamed;

/**
 * Mathematical utilities, including trigonometrical, logarithmic,
 * exponential functions.
 */
public final class MathUtil
{
  /**
   * The angle is picked by quadrant from atan of a positive ratio; for positive x with y not above
   * the axis it is given as 2π minus the reference angle, and x = 0 with y = 0 returns -π/2.
   */
  public static double atan2(double y, double x) {
    // NaN support is missing

    //     +/- Math.PI / 2   if x is zero and y is positive / negative
    if (x == 0) {
      if (y > 0)
        return +Math.PI / 2;
      else
        return -Math.PI / 2;
    }

    //     arctan(y/x)  in 1st quadrant
    //     arctan(y/x)  in 4th quadrant
    if (x > 0) {
      if (y > 0)
        return MathUtil.atan(y / x);
      else
        return 2 * Math.PI - MathUtil.atan(-y / x);
    } // if

    //	          PI - arctan(y/x)  in 2nd quadrant
    //	          PI + arctan(y/x)  in 3rd quadrant
    if (y > 0)
      return Math.PI - MathUtil.atan(-y / x);
    else
      return Math.PI + MathUtil.atan(y / x);

  }


  /** Polynomial approximation of arctan. */
  public static double atan(double x) {
	    double e = 1.0;
	    double res;
	    final double PI_2 = 3.141592654/2;
	    double x2;
	    boolean recProcessed = false;

	    final double c0 = + 1.0;
	    final double c1 = - 0.3333314528;
	    final double c2 = + 0.1999355085;
	    final double c3 = - 0.1420889944;
	    final double c4 = + 0.1065626393;
	    final double c5 = - 0.0752896400;
	    final double c6 = + 0.0429096138;
	    final double c7 = - 0.0161657367;
	    final double c8 = + 0.0028662257;

	    // Works on |x| up to 1 and puts the sign back at the end; larger values use atan(x) = π/2
	    // − atan(1/x). Example: x = -2 becomes 0.5, the polynomial gives about 0.4636, π/2 minus
	    // that is 1.1071, and -1.1071 is returned.
	    if( x < 0 )
	        e = -e;
	    x = Math.abs(x);
	    if( x  > 1 )
	    {
	    	x = 1/x;
	    	recProcessed = true;
	    }
	    x2 = x*x;
	    res = x*( c0 + x2*( c1 + x2*( c2 + x2*( c3 + x2*( c4 + x2*( c5 + x2*( c6 + x2*( c7 + x2*c8 )))))))); 

	    if( recProcessed  )
	    {
	    	res = PI_2 - res;
	    }

	    return e*res;
  }
  

  /**
   * Return base^expn, where the base is double precision and the exponent an integer.
   * This is the binary power algorithm.
   */
  public static double pow(double base, int expn) {
    // we need 0^0=1,n^0=1, 0^e=0
    if (expn == 0)
      return 1.0;

    // negative exponent: invert the result for the positive exponent
    if (expn < 0)
      return 1.0/powBySquaring(base, -expn);

    return powBySquaring(base, expn);
  }

    
  /** The binary power algorithm. */
  private static double powBySquaring(double base, int expn) {
    // Each set bit of the exponent multiplies in the matching repeated square. Example 3^5: bits
    // 101 give res 3, pow then goes to 9 and 81, and res becomes 3 * 81 = 243.
    int n = expn;
      double pow = base, res = 1.0;

      // this is a recurrence problem that is solved using binary powers
      while (n != 0) {
          if ((n & 1) != 0)
              res = res * pow;
          n >>= 1;
          pow = pow * pow;
      } // while

      // now we have the output
      return res;
  }


  /** Return e^power. */
  public static double exp(double power) {  
    // Negative powers use e^-p = 1 / e^p, so the series only sees non-negative fractions.
    return power < 0.0 ? 1.0/ expPositive(-power) : expPositive(power);
  }


  /** Return e^power. */
  private static double expPositive(double power) {
    final double e = 2.718281828459045; 
    
    // split into a whole and a decimal part
    final double whole = Math.floor(power);
    final double dec = power - whole;
    final double ePower = pow(e, (int) whole);
    
    // compute the exponential
    double pow = 1.0, factorial = 1.0, l = 0.0;
    double term = pow / factorial;
    double sum = 1.0, delta = 0.000000000001;
    // Adds Taylor terms dec^k / k! until a term falls below about 1e-12; floor(term - delta) is 0
    // while term ≥ delta and -1 after that. Example: power 2.5 gives e^2 from pow times a series
    // near 1.6487, about 12.18.
    while (((int) Math.floor(term - delta)) >= 0) {
      pow *= dec;
      l++;
      factorial *= l;
      term = pow / factorial;
      sum += term;
    } // while
      
    // now we have the output
    return sum * ePower;
  }

  
  /** 
   * Returns base^expn, where the base and the exponent are integers.
   * To find 0^0 we just return 1.
   */
  public static int intPow(int base, int expn) {
    // A zero or negative exponent leaves the loop unrun and gives 1.
    int res = 1;
    for (int i=0; i < expn; i++)
      res *= base;

      return res;
  }


  /** Find 10-base logarithm. */
  public static double log10(double x) throws Exception {
      return MathUtil.ln(x) / MathUtil.ln(10.0);
  }


  /** Find natural logarithm. */
  public static double ln(double x) throws Exception {
    if (x <= 0.0)
      Assertions.check(false, "Internal error 200707180831");

    // Values below 1 use ln(x) = -ln(1/x), so lnPositive starts at 1 or more.
    return x >= 1.0 ? lnPositive(x) : - lnPositive(1.0/x);
  }


  /** Find natural logarithm. */
  private static double lnPositive(double x) {
    final double e = 2.718281828459045; 
    
    // we use the fact that ln(e^p * s) = p + ln s,
    // and then 1 <= s < e
    // First normalize to some power of e
    double power = 0.0;
    while (x < 1.0) {
      power -= 1.0;
      x *= e;
    } // while
    while (x >= e) {
      power += 1.0;
      x /= e;
    } // while
      
    // now binary convergence
    double sum = 0.0;
    double l = 0.5;
    double delta = 0.000000000001;
    // With x scaled into [1, e), squaring doubles its logarithm, so each pass decides one binary
    // digit of the fraction: if the square reaches e, that digit is set and e is divided out.
    // Example: e^0.75 squares to e^1.5, which adds 0.5 and leaves e^0.5; its square e^1.0 adds
    // 0.25, so sum is 0.75.
    x *= x;
    while (((int) Math.floor(l - delta)) >= 0) {
      if (x >= e) {
        sum += l;
        x /= e;
      } // if
      l *= 0.5;
      x *= x;
    } // while
      
    // now we have the output
    return power + sum;
  }
  
}
/* ----------------------------------- THE END ----------------------------------- */
