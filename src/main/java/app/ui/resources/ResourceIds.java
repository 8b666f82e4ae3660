/*
 * Holds only compile-time data: a run of public static final int constants whose values lie
 * between 0 and 64, then a set of public static final int arrays whose elements are large int
 * values, each array kept in ascending order. There are no methods and no initialisation beyond
 * the array literals, so no call order or shared mutable logic is involved, and other code reads
 * the values directly. The int constants are constant expressions, so javac copies their values
 * into each class that uses them. The arrays are built once, when the class is first initialised.
 */
package app.ui.resources;

/**
 * final blocks subclassing. No constructor is declared, so Java supplies a public no-argument one,
 * but an instance carries no state because every member is static.
 */
public final class ResourceIds {
	/**
	 * INDEX_A0 and INDEX_A6 both hold 16, and many other pairs here share a value, so a value
	 * alone does not identify which constant produced it. Because these are compile-time
	 * constants, editing one here changes nothing in already compiled callers until they are
	 * recompiled too.
	 */
	public static final int INDEX_A0 = 16;
	/**
	 * The capital suffix-1 constants step by one from A1 = 10 to J1 = 19. The run then restarts,
	 * with L1 = 0, M1 = 1 and Z1 = 0.
	 */
	public static final int INDEX_A1 = 10;
	public static final int INDEX_A2 = 1;
	public static final int INDEX_A3 = 9;
	public static final int INDEX_A6 = 16;
	public static final int INDEX_B0 = 17;
	public static final int INDEX_B1 = 11;
	public static final int INDEX_B2 = 2;
	/**
	 * The capital suffix-5 constants count up from B5 = 0 to I5 = 7, restart at Q5 = 0 and U5 = 0,
	 * then count up again from V5 = 1 to Z5 = 5.
	 */
	public static final int INDEX_B5 = 0;
	public static final int INDEX_B6 = 17;
	public static final int INDEX_C0 = 18;
	public static final int INDEX_C1 = 12;
	/**
	 * The capital suffix-3 constants run C3 = 0 to L3 = 9, restart at N3 = 0 up to T3 = 6, and
	 * then jump to U3 = 10 and V3 = 11, so 7 to 9 are not reused in that second run.
	 */
	public static final int INDEX_C3 = 0;
	/**
	 * The capital suffix-4 constants step by one, from C4 = 0 to M4 = 10, with no gaps.
	 */
	public static final int INDEX_C4 = 0;
	public static final int INDEX_C5 = 1;
	public static final int INDEX_C6 = 18;
	/**
	 * The single-letter capitals form runs that each start at 0: D through J give 0 to 6, N is 0
	 * alone, and P through Z give 0 to 10, one step per letter.
	 */
	public static final int INDEX_D = 0;
	public static final int INDEX_D0 = 19;
	public static final int INDEX_D1 = 13;
	public static final int INDEX_D3 = 1;
	public static final int INDEX_D4 = 1;
	public static final int INDEX_D5 = 2;
	public static final int INDEX_D6 = 19;
	public static final int INDEX_E = 1;
	public static final int INDEX_E0 = 20;
	public static final int INDEX_E1 = 14;
	public static final int INDEX_E3 = 2;
	public static final int INDEX_E4 = 2;
	public static final int INDEX_E5 = 3;
	public static final int INDEX_E6 = 20;
	public static final int INDEX_F = 2;
	public static final int INDEX_F0 = 21;
	public static final int INDEX_F1 = 15;
	public static final int INDEX_F3 = 3;
	public static final int INDEX_F4 = 3;
	public static final int INDEX_F5 = 4;
	public static final int INDEX_F6 = 21;
	public static final int INDEX_G = 3;
	public static final int INDEX_G0 = 22;
	public static final int INDEX_G1 = 16;
	public static final int INDEX_G3 = 4;
	public static final int INDEX_G4 = 4;
	public static final int INDEX_G5 = 5;
	public static final int INDEX_G6 = 22;
	public static final int INDEX_H = 4;
	public static final int INDEX_H0 = 23;
	public static final int INDEX_H1 = 17;
	public static final int INDEX_H3 = 5;
	public static final int INDEX_H4 = 5;
	public static final int INDEX_H5 = 6;
	public static final int INDEX_H6 = 23;
	public static final int INDEX_I = 5;
	public static final int INDEX_I0 = 24;
	public static final int INDEX_I1 = 18;
	public static final int INDEX_I3 = 6;
	public static final int INDEX_I4 = 6;
	public static final int INDEX_I5 = 7;
	public static final int INDEX_I6 = 24;
	public static final int INDEX_J = 6;
	public static final int INDEX_J0 = 25;
	public static final int INDEX_J1 = 19;
	public static final int INDEX_J3 = 7;
	public static final int INDEX_J4 = 7;
	public static final int INDEX_J6 = 25;
	public static final int INDEX_K0 = 26;
	public static final int INDEX_K3 = 8;
	public static final int INDEX_K4 = 8;
	public static final int INDEX_K6 = 26;
	public static final int INDEX_L0 = 27;
	public static final int INDEX_L1 = 0;
	public static final int INDEX_L3 = 9;
	public static final int INDEX_L4 = 9;
	public static final int INDEX_L6 = 27;
	public static final int INDEX_M0 = 28;
	public static final int INDEX_M1 = 1;
	public static final int INDEX_M4 = 10;
	public static final int INDEX_M6 = 28;
	public static final int INDEX_N = 0;
	public static final int INDEX_N0 = 29;
	public static final int INDEX_N3 = 0;
	public static final int INDEX_N6 = 29;
	public static final int INDEX_O0 = 30;
	public static final int INDEX_O3 = 1;
	public static final int INDEX_O6 = 30;
	public static final int INDEX_P = 0;
	public static final int INDEX_P0 = 31;
	public static final int INDEX_P3 = 2;
	public static final int INDEX_P6 = 31;
	public static final int INDEX_Q = 1;
	public static final int INDEX_Q0 = 32;
	public static final int INDEX_Q3 = 3;
	public static final int INDEX_Q5 = 0;
	public static final int INDEX_Q6 = 32;
	public static final int INDEX_R = 2;
	public static final int INDEX_R0 = 33;
	public static final int INDEX_R3 = 4;
	public static final int INDEX_R6 = 33;
	public static final int INDEX_S = 3;
	public static final int INDEX_S0 = 34;
	public static final int INDEX_S3 = 5;
	public static final int INDEX_S6 = 34;
	public static final int INDEX_T = 4;
	public static final int INDEX_T0 = 35;
	/**
	 * T2 = 0 stands alone. V2 to Z2 form their own run from 0 to 4.
	 */
	public static final int INDEX_T2 = 0;
	public static final int INDEX_T3 = 6;
	public static final int INDEX_T6 = 35;
	public static final int INDEX_U = 5;
	public static final int INDEX_U0 = 36;
	/**
	 * U3 jumps from T3 = 6 straight to 10.
	 */
	public static final int INDEX_U3 = 10;
	public static final int INDEX_U5 = 0;
	public static final int INDEX_U6 = 36;
	public static final int INDEX_V = 6;
	public static final int INDEX_V0 = 37;
	public static final int INDEX_V2 = 0;
	public static final int INDEX_V3 = 11;
	public static final int INDEX_V4 = 0;
	public static final int INDEX_V5 = 1;
	public static final int INDEX_V6 = 37;
	public static final int INDEX_W = 7;
	/**
	 * Up to V, each suffix-0 and suffix-6 constant with the same letter holds the same value, for
	 * example V0 = V6 = 37. From W on, the suffix-0 value is one higher (W0 = 39, W6 = 38), so 38
	 * never appears in the suffix-0 run.
	 */
	public static final int INDEX_W0 = 39;
	public static final int INDEX_W2 = 1;
	public static final int INDEX_W5 = 2;
	public static final int INDEX_W6 = 38;
	public static final int INDEX_X = 8;
	public static final int INDEX_X0 = 40;
	public static final int INDEX_X2 = 2;
	public static final int INDEX_X3 = 0;
	public static final int INDEX_X5 = 3;
	public static final int INDEX_X6 = 39;
	public static final int INDEX_Y = 9;
	public static final int INDEX_Y0 = 41;
	public static final int INDEX_Y2 = 3;
	public static final int INDEX_Y3 = 1;
	public static final int INDEX_Y5 = 4;
	public static final int INDEX_Y6 = 40;
	public static final int INDEX_Z = 10;
	public static final int INDEX_Z1 = 0;
	public static final int INDEX_Z2 = 4;
	public static final int INDEX_Z5 = 5;
	public static final int INDEX_Z6 = 41;
	/**
	 * The lowercase suffix-0 constants run a0 = 11 to f0 = 16. They then restart lower with i0 =
	 * 3, and from k0 = 0 they step by one to z0 = 15.
	 */
	public static final int INDEX_a0 = 11;
	/**
	 * The lowercase suffix-1 constants form three runs that each start at 0: a1 to g1 (0 to 6), j1
	 * and k1 (0, 1), and m1 to z1 (0 to 9).
	 */
	public static final int INDEX_a1 = 0;
	public static final int INDEX_a2 = 1;
	/**
	 * The lowercase suffix-3 values run a3 = 5 to l3 = 16, then skip to m3 = 19 and n3 = 20. They
	 * restart with p3 = 0 to r3 = 2, and again with t3 = 1 to w3 = 4. x3 = 6 then skips 5, and the
	 * run ends at z3 = 8.
	 */
	public static final int INDEX_a3 = 5;
	/**
	 * The lowercase suffix-4 constants form short runs that each restart at 0: a4–b4, d4–e4,
	 * g4–i4, k4–m4 and p4–r4.
	 */
	public static final int INDEX_a4 = 0;
	/**
	 * The lowercase suffix-6 values step from a6 = 6 to e6 = 10, then skip 11 and 13 (f6 = 12, g6
	 * = 14). They restart at i6 = 0 and k6 = 0, and l6 to z6 count 1 to 15.
	 */
	public static final int INDEX_a6 = 6;
	/**
	 * The lowercase suffix-7 values count from a7 = 42 to m7 = 54, then skip 55 and 56 (n7 = 57),
	 * and rise to u7 = 64, the largest constant here. w7 to y7 restart at 0.
	 */
	public static final int INDEX_a7 = 42;
	public static final int INDEX_b0 = 12;
	public static final int INDEX_b1 = 1;
	public static final int INDEX_b3 = 6;
	public static final int INDEX_b4 = 1;
	/**
	 * The lowercase suffix-5 constants hold 0 at b5, e5 and p5. From e5 they count to n5 = 9; from
	 * p5 they count to v5 = 6, then jump to w5 = 9 and x5 = 10.
	 */
	public static final int INDEX_b5 = 0;
	public static final int INDEX_b6 = 7;
	public static final int INDEX_b7 = 43;
	public static final int INDEX_c0 = 13;
	public static final int INDEX_c1 = 2;
	/**
	 * The lowercase suffix-2 constants step from c2 = 0 to o2 = 12, then jump to p2 = 15 and q2 =
	 * 16. s2, u2 and z2 each restart at 0.
	 */
	public static final int INDEX_c2 = 0;
	public static final int INDEX_c3 = 7;
	public static final int INDEX_c6 = 8;
	public static final int INDEX_c7 = 44;
	public static final int INDEX_d0 = 14;
	public static final int INDEX_d1 = 3;
	public static final int INDEX_d2 = 1;
	public static final int INDEX_d3 = 8;
	public static final int INDEX_d4 = 0;
	public static final int INDEX_d6 = 9;
	public static final int INDEX_d7 = 45;
	public static final int INDEX_e0 = 15;
	public static final int INDEX_e1 = 4;
	public static final int INDEX_e2 = 2;
	public static final int INDEX_e3 = 9;
	public static final int INDEX_e4 = 1;
	public static final int INDEX_e5 = 0;
	public static final int INDEX_e6 = 10;
	public static final int INDEX_e7 = 46;
	public static final int INDEX_f0 = 16;
	public static final int INDEX_f1 = 5;
	public static final int INDEX_f2 = 3;
	public static final int INDEX_f3 = 10;
	public static final int INDEX_f5 = 1;
	public static final int INDEX_f6 = 12;
	public static final int INDEX_f7 = 47;
	public static final int INDEX_g1 = 6;
	public static final int INDEX_g2 = 4;
	public static final int INDEX_g3 = 11;
	public static final int INDEX_g4 = 0;
	public static final int INDEX_g5 = 2;
	public static final int INDEX_g6 = 14;
	public static final int INDEX_g7 = 48;
	public static final int INDEX_h2 = 5;
	public static final int INDEX_h3 = 12;
	public static final int INDEX_h4 = 1;
	public static final int INDEX_h5 = 3;
	public static final int INDEX_h7 = 49;
	public static final int INDEX_i0 = 3;
	public static final int INDEX_i2 = 6;
	public static final int INDEX_i3 = 13;
	public static final int INDEX_i4 = 2;
	public static final int INDEX_i5 = 4;
	public static final int INDEX_i6 = 0;
	public static final int INDEX_i7 = 50;
	public static final int INDEX_j1 = 0;
	public static final int INDEX_j2 = 7;
	public static final int INDEX_j3 = 14;
	public static final int INDEX_j5 = 5;
	public static final int INDEX_j7 = 51;
	public static final int INDEX_k0 = 0;
	public static final int INDEX_k1 = 1;
	public static final int INDEX_k2 = 8;
	public static final int INDEX_k3 = 15;
	public static final int INDEX_k4 = 0;
	public static final int INDEX_k5 = 6;
	public static final int INDEX_k6 = 0;
	public static final int INDEX_k7 = 52;
	public static final int INDEX_l = 0;
	public static final int INDEX_l0 = 1;
	public static final int INDEX_l2 = 9;
	public static final int INDEX_l3 = 16;
	public static final int INDEX_l4 = 1;
	public static final int INDEX_l5 = 7;
	public static final int INDEX_l6 = 1;
	public static final int INDEX_l7 = 53;
	public static final int INDEX_m = 1;
	public static final int INDEX_m0 = 2;
	public static final int INDEX_m1 = 0;
	public static final int INDEX_m2 = 10;
	public static final int INDEX_m3 = 19;
	public static final int INDEX_m4 = 2;
	public static final int INDEX_m5 = 8;
	public static final int INDEX_m6 = 2;
	public static final int INDEX_m7 = 54;
	public static final int INDEX_n = 2;
	public static final int INDEX_n0 = 3;
	public static final int INDEX_n1 = 1;
	public static final int INDEX_n2 = 11;
	public static final int INDEX_n3 = 20;
	public static final int INDEX_n5 = 9;
	public static final int INDEX_n6 = 3;
	public static final int INDEX_n7 = 57;
	public static final int INDEX_o = 3;
	public static final int INDEX_o0 = 4;
	public static final int INDEX_o1 = 2;
	public static final int INDEX_o2 = 12;
	public static final int INDEX_o6 = 4;
	public static final int INDEX_o7 = 58;
	public static final int INDEX_p = 4;
	public static final int INDEX_p0 = 5;
	public static final int INDEX_p2 = 15;
	public static final int INDEX_p3 = 0;
	public static final int INDEX_p4 = 0;
	public static final int INDEX_p5 = 0;
	public static final int INDEX_p6 = 5;
	public static final int INDEX_p7 = 59;
	public static final int INDEX_q = 5;
	public static final int INDEX_q0 = 6;
	public static final int INDEX_q1 = 0;
	public static final int INDEX_q2 = 16;
	public static final int INDEX_q3 = 1;
	public static final int INDEX_q4 = 1;
	public static final int INDEX_q5 = 1;
	public static final int INDEX_q6 = 6;
	public static final int INDEX_q7 = 60;
	public static final int INDEX_r = 6;
	public static final int INDEX_r0 = 7;
	public static final int INDEX_r1 = 1;
	public static final int INDEX_r3 = 2;
	public static final int INDEX_r4 = 2;
	public static final int INDEX_r5 = 2;
	public static final int INDEX_r6 = 7;
	public static final int INDEX_r7 = 61;
	public static final int INDEX_s = 7;
	public static final int INDEX_s0 = 8;
	public static final int INDEX_s1 = 2;
	public static final int INDEX_s2 = 0;
	public static final int INDEX_s5 = 3;
	public static final int INDEX_s6 = 8;
	public static final int INDEX_s7 = 62;
	public static final int INDEX_t0 = 9;
	public static final int INDEX_t1 = 3;
	public static final int INDEX_t3 = 1;
	public static final int INDEX_t5 = 4;
	public static final int INDEX_t6 = 9;
	public static final int INDEX_t7 = 63;
	public static final int INDEX_u0 = 10;
	public static final int INDEX_u1 = 4;
	public static final int INDEX_u2 = 0;
	public static final int INDEX_u3 = 2;
	public static final int INDEX_u5 = 5;
	public static final int INDEX_u6 = 10;
	public static final int INDEX_u7 = 64;
	public static final int INDEX_v = 0;
	public static final int INDEX_v0 = 11;
	public static final int INDEX_v1 = 5;
	public static final int INDEX_v2 = 1;
	public static final int INDEX_v3 = 3;
	public static final int INDEX_v5 = 6;
	public static final int INDEX_v6 = 11;
	public static final int INDEX_w = 1;
	public static final int INDEX_w0 = 12;
	public static final int INDEX_w1 = 6;
	public static final int INDEX_w3 = 4;
	public static final int INDEX_w5 = 9;
	public static final int INDEX_w6 = 12;
	public static final int INDEX_w7 = 0;
	public static final int INDEX_x0 = 13;
	public static final int INDEX_x1 = 7;
	public static final int INDEX_x3 = 6;
	public static final int INDEX_x5 = 10;
	public static final int INDEX_x6 = 13;
	public static final int INDEX_x7 = 1;
	public static final int INDEX_y0 = 14;
	public static final int INDEX_y1 = 8;
	public static final int INDEX_y3 = 7;
	public static final int INDEX_y6 = 14;
	public static final int INDEX_y7 = 2;
	public static final int INDEX_z0 = 15;
	public static final int INDEX_z1 = 9;
	public static final int INDEX_z2 = 0;
	public static final int INDEX_z3 = 8;
	public static final int INDEX_z6 = 15;
	
	/**
	 * 29 elements in ascending order. Inserting or removing one moves every later element to a new
	 * position, so code that reads this array by position must be changed in step. The same holds
	 * for each array below.
	 */
	public static final int[] STYLEABLE_a = new int[]{
		2130968651, 2130968658, 2130968659, 2130968823, 
		2130968824, 2130968825, 2130968826, 2130968827, 
		2130968828, 2130968869, 2130968897, 2130968898, 
		2130968927, 2130969024, 2130969032, 2130969040, 
		2130969041, 2130969044, 2130969058, 2130969094, 
		2130969220, 2130969302, 2130969358, 2130969366, 
		2130969368, 2130969507, 2130969511, 2130969610, 
		2130969622
	};
	
	/**
	 * One element, so 0 is the only valid position. The same value is the first element of
	 * STYLEABLE_U1 and STYLEABLE_N2.
	 */
	public static final int[] STYLEABLE_b = new int[]{
		16842931
	};
	
	/**
	 * One element. Its value is also the first element of STYLEABLE_h0 and appears inside larger
	 * arrays such as STYLEABLE_P1.
	 */
	public static final int[] STYLEABLE_c = new int[]{
		16843071
	};
	
	/**
	 * Empty: a loop over it runs zero times, and any indexed read, even at 0, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] STYLEABLE_d = new int[0];
	
	/**
	 * Six elements, five of them also in STYLEABLE_a. Only 2130968784 is absent from that array.
	 */
	public static final int[] STYLEABLE_e = new int[]{
		2130968651, 2130968658, 2130968784, 2130969024, 
		2130969511, 2130969622
	};
	
	public static final int[] STYLEABLE_f = new int[]{
		2130968949, 2130969064
	};
	
	/**
	 * Eight elements. The single value below the large ones comes first because of the ascending
	 * order.
	 */
	public static final int[] STYLEABLE_g = new int[]{
		16842994, 2130968711, 2130968712, 2130969208, 
		2130969209, 2130969297, 2130969448, 2130969460
	};
	
	/**
	 * Same six values as STYLEABLE_L5, but each literal builds its own array object, so writing an
	 * element of one leaves the other unchanged.
	 */
	public static final int[] STYLEABLE_h = new int[]{
		16843036, 16843156, 16843157, 16843158, 
		16843532, 16843533
	};
	
	/**
	 * Two elements. The second is also the first of STYLEABLE_j and the only element of
	 * STYLEABLE_M5.
	 */
	public static final int[] STYLEABLE_i = new int[]{
		16842960, 16843161
	};
	
	public static final int[] STYLEABLE_j = new int[]{
		16843161, 16843849, 16843850, 16843851
	};
	
	/**
	 * Eight elements: three smaller values first, then five large ones.
	 */
	public static final int[] STYLEABLE_k = new int[]{
		16842964, 16843919, 16844096, 2130968927, 
		2130968950, 2130969198, 2130969199, 2130969501
	};
	
	public static final int[] STYLEABLE_t = new int[]{
		2130969495, 2130969496, 2130969498, 2130969499
	};
	
	/**
	 * Two consecutive values.
	 */
	public static final int[] STYLEABLE_u = new int[]{
		2130969193, 2130969194
	};
	
	public static final int[] STYLEABLE_x = new int[]{
		16843033, 2130969485, 2130969608, 2130969609
	};
	
	public static final int[] STYLEABLE_y = new int[]{
		16843074, 2130969601, 2130969602, 2130969603
	};
	
	/**
	 * Seven elements, all in the lower range, none above 16843667.
	 */
	public static final int[] STYLEABLE_z = new int[]{
		16842804, 16843117, 16843118, 16843119, 
		16843120, 16843666, 16843667
	};
	
	/**
	 * 21 elements. Four of them (2130969003, 2130969012, 2130969555, 2130969584) are also the last
	 * four of STYLEABLE_T5.
	 */
	public static final int[] STYLEABLE_A = new int[]{
		16842804, 2130968643, 2130968644, 2130968645, 
		2130968646, 2130968647, 2130968910, 2130968911, 
		2130968912, 2130968913, 2130968915, 2130968916, 
		2130968917, 2130968918, 2130968979, 2130969003, 
		2130969012, 2130969119, 2130969201, 2130969555, 
		2130969584
	};
	
	/**
	 * 131 elements, the longest array here: two lower values, then 129 larger ones. The run from
	 * 2130968577 skips 2130968590, so positions past that gap are not a simple offset from the
	 * first value.
	 */
	public static final int[] STYLEABLE_B = new int[]{
		16842839, 16842926, 2130968577, 2130968578, 
		2130968579, 2130968580, 2130968581, 2130968582, 
		2130968583, 2130968584, 2130968585, 2130968586, 
		2130968587, 2130968588, 2130968589, 2130968591, 
		2130968592, 2130968593, 2130968594, 2130968595, 
		2130968596, 2130968597, 2130968598, 2130968599, 
		2130968600, 2130968601, 2130968602, 2130968603, 
		2130968604, 2130968605, 2130968606, 2130968607, 
		2130968608, 2130968609, 2130968615, 2130968618, 
		2130968619, 2130968620, 2130968621, 2130968641, 
		2130968686, 2130968704, 2130968705, 2130968706, 
		2130968707, 2130968708, 2130968714, 2130968715, 
		2130968727, 2130968737, 2130968792, 2130968793, 
		2130968794, 2130968795, 2130968796, 2130968797, 
		2130968798, 2130968805, 2130968806, 2130968813, 
		2130968838, 2130968894, 2130968895, 2130968896, 
		2130968902, 2130968904, 2130968921, 2130968922, 
		2130968924, 2130968925, 2130968926, 2130969040, 
		2130969055, 2130969204, 2130969205, 2130969206, 
		2130969207, 2130969210, 2130969211, 2130969212, 
		2130969213, 2130969214, 2130969215, 2130969216, 
		2130969217, 2130969218, 2130969329, 2130969330, 
		2130969331, 2130969357, 2130969359, 2130969374, 
		2130969377, 2130969378, 2130969379, 2130969406, 
		2130969407, 2130969408, 2130969409, 2130969481, 
		2130969482, 2130969520, 2130969566, 2130969568, 
		2130969569, 2130969570, 2130969572, 2130969573, 
		2130969574, 2130969575, 2130969579, 2130969580, 
		2130969624, 2130969625, 2130969626, 2130969627, 
		2130969662, 2130969671, 2130969672, 2130969673, 
		2130969674, 2130969675, 2130969676, 2130969677, 
		2130969678, 2130969679, 2130969680
	};
	
	/**
	 * Seven elements, all large values.
	 */
	public static final int[] STYLEABLE_C = new int[]{
		2130968652, 2130968662, 2130968664, 2130969042, 
		2130969253, 2130969309, 2130969661
	};
	
	/**
	 * Nine elements; only the first is a lower value.
	 */
	public static final int[] STYLEABLE_K = new int[]{
		16843065, 2130969029, 2130969059, 2130969266, 
		2130969438, 2130969440, 2130969635, 2130969638, 
		2130969640
	};
	
	/**
	 * Eleven elements. Its last three, 2130969321, 2130969323 and 2130969324, also appear in
	 * STYLEABLE_O and STYLEABLE_F2.
	 */
	public static final int[] STYLEABLE_L = new int[]{
		2130968660, 2130968927, 2130968962, 2130968963, 
		2130968964, 2130968965, 2130968966, 2130969033, 
		2130969321, 2130969323, 2130969324
	};
	
	public static final int[] STYLEABLE_M = new int[]{
		2130969089
	};
	
	/**
	 * 18 elements. Positions 12 to 15 hold the same four values as STYLEABLE_F2, and positions 16
	 * and 17 hold the pair in STYLEABLE_c4.
	 */
	public static final int[] STYLEABLE_O = new int[]{
		16843039, 16843840, 2130968660, 2130968672, 
		2130968673, 2130968674, 2130968675, 2130968676, 
		2130968678, 2130968679, 2130968680, 2130969018, 
		2130969321, 2130969323, 2130969324, 2130969327, 
		2130969412, 2130969415
	};
	
	public static final int[] STYLEABLE_g0 = new int[]{
		2130968625
	};
	
	/**
	 * 13 elements: two lower values, then eleven large ones. Several of those (2130968829,
	 * 2130968830, 2130968832, 2130968833, 2130968835) also start STYLEABLE_o5.
	 */
	public static final int[] STYLEABLE_h0 = new int[]{
		16843071, 16843072, 2130968718, 2130968719, 
		2130968720, 2130968722, 2130968723, 2130968724, 
		2130968829, 2130968830, 2130968832, 2130968833, 
		2130968835
	};
	
	/**
	 * 46 elements: seven lower values at positions 0 to 6, then 39 large ones.
	 */
	public static final int[] STYLEABLE_j0 = new int[]{
		16842804, 16842901, 16842904, 16842923, 
		16843039, 16843087, 16843237, 2130968731, 
		2130968732, 2130968735, 2130968736, 2130968738, 
		2130968739, 2130968740, 2130968742, 2130968743, 
		2130968744, 2130968745, 2130968746, 2130968747, 
		2130968748, 2130968753, 2130968754, 2130968755, 
		2130968757, 2130968777, 2130968778, 2130968779, 
		2130968780, 2130968781, 2130968782, 2130968783, 
		2130968939, 2130969031, 2130969045, 2130969049, 
		2130969391, 2130969412, 2130969415, 2130969445, 
		2130969581, 2130969586
	};
	
	/**
	 * Seven elements. It shares 2130969410 and 2130969462, but not 2130969461, with STYLEABLE_o3.
	 */
	public static final int[] STYLEABLE_Z0 = new int[]{
		2130968730, 2130968749, 2130968750, 2130968751, 
		2130969410, 2130969461, 2130969462
	};
	
	public static final int[] STYLEABLE_h1 = new int[]{
		2130969060, 2130969062, 2130969063
	};
	
	public static final int[] STYLEABLE_i1 = new int[]{
		2130968773, 2130968776
	};
	
	public static final int[] STYLEABLE_l1 = new int[]{
		2130968774, 2130969245, 2130969411
	};
	
	/**
	 * 20 elements, all large values.
	 */
	public static final int[] STYLEABLE_p1 = new int[]{
		2130968788, 2130968789, 2130968836, 2130968952, 
		2130968953, 2130968954, 2130968955, 2130968956, 
		2130968957, 2130968958, 2130968961, 2130969014, 
		2130969257, 2130969396, 2130969398, 2130969502, 
		2130969610, 2130969612, 2130969613, 2130969623
	};
	
	public static final int[] STYLEABLE_K1 = new int[]{
		2130969129, 2130969130
	};
	
	public static final int[] STYLEABLE_N1 = new int[]{
		16843173, 16843551, 2130968626
	};
	
	public static final int[] STYLEABLE_O1 = new int[]{
		16843015, 2130968709, 2130968716, 2130968717
	};
	
	/**
	 * 114 elements: 27 lower values, then 87 large ones. It differs from STYLEABLE_S1 only in a
	 * few values, which shifts positions between the two, as described at STYLEABLE_S1.
	 */
	public static final int[] STYLEABLE_P1 = new int[]{
		16842948, 16842960, 16842972, 16842996, 
		16842997, 16842999, 16843000, 16843001, 
		16843002, 16843039, 16843040, 16843071, 
		16843072, 16843551, 16843552, 16843553, 
		16843554, 16843555, 16843556, 16843557, 
		16843558, 16843559, 16843560, 16843701, 
		16843702, 16843770, 16843840, 2130968629, 
		2130968667, 2130968668, 2130968669, 2130968726, 
		2130968818, 2130968819, 2130968909, 2130968983, 
		2130968984, 2130968985, 2130968986, 2130968987, 
		2130968988, 2130968989, 2130968990, 2130968991, 
		2130968992, 2130968993, 2130968994, 2130968995, 
		2130968997, 2130968998, 2130968999, 2130969000, 
		2130969001, 2130969131, 2130969132, 2130969133, 
		2130969134, 2130969135, 2130969136, 2130969137, 
		2130969138, 2130969139, 2130969140, 2130969141, 
		2130969142, 2130969143, 2130969144, 2130969145, 
		2130969146, 2130969147, 2130969148, 2130969149, 
		2130969150, 2130969151, 2130969152, 2130969153, 
		2130969154, 2130969155, 2130969156, 2130969157, 
		2130969158, 2130969159, 2130969160, 2130969161, 
		2130969162, 2130969163, 2130969164, 2130969165, 
		2130969166, 2130969167, 2130969168, 2130969169, 
		2130969170, 2130969171, 2130969172, 2130969174, 
		2130969175, 2130969179, 2130969180, 2130969181, 
		2130969182, 2130969183, 2130969184, 2130969291, 
		2130969292, 2130969337, 2130969344, 2130969645, 
		2130969647, 2130969663
	};
	
	/**
	 * 95 elements. It shares a long run from 2130969131 to 2130969184 (skipping 2130969173) with
	 * STYLEABLE_P1, but at different positions, because the lower values before it differ.
	 */
	public static final int[] STYLEABLE_Q1 = new int[]{
		16842948, 16842965, 16842966, 16842967, 
		16842968, 16842969, 16842972, 16843039, 
		16843040, 16843071, 16843072, 16843699, 
		16843700, 16843840, 2130968667, 2130968668, 
		2130968669, 2130968726, 2130968815, 2130968818, 
		2130968819, 2130968983, 2130968984, 2130968985, 
		2130968986, 2130968987, 2130968988, 2130968989, 
		2130968990, 2130968991, 2130968992, 2130968993, 
		2130968994, 2130968995, 2130968997, 2130968998, 
		2130968999, 2130969000, 2130969001, 2130969122, 
		2130969131, 2130969132, 2130969133, 2130969134, 
		2130969135, 2130969136, 2130969137, 2130969138, 
		2130969139, 2130969140, 2130969141, 2130969142, 
		2130969143, 2130969144, 2130969145, 2130969146, 
		2130969147, 2130969148, 2130969149, 2130969150, 
		2130969151, 2130969152, 2130969153, 2130969154, 
		2130969155, 2130969156, 2130969157, 2130969158, 
		2130969159, 2130969160, 2130969161, 2130969162, 
		2130969163, 2130969164, 2130969165, 2130969166, 
		2130969167, 2130969168, 2130969169, 2130969170, 
		2130969171, 2130969172, 2130969174, 2130969175, 
		2130969179, 2130969180, 2130969181, 2130969182, 
		2130969183, 2130969184, 2130969191
	};
	
	public static final int[] STYLEABLE_R1 = new int[]{
		2130968821, 2130969348
	};
	
	/**
	 * 116 elements. It matches STYLEABLE_P1 with 16843189 and 16843190 added after 16843072,
	 * 2130968888 added after 2130968819, and P1's final 2130969663 left out. Worked example:
	 * 16843551 sits at position 13 in P1 but at 15 here, and 2130968909 moves from 34 to 37, so a
	 * position valid in one array names a different value in the other.
	 */
	public static final int[] STYLEABLE_S1 = new int[]{
		16842948, 16842960, 16842972, 16842996, 
		16842997, 16842999, 16843000, 16843001, 
		16843002, 16843039, 16843040, 16843071, 
		16843072, 16843189, 16843190, 16843551, 
		16843552, 16843553, 16843554, 16843555, 
		16843556, 16843557, 16843558, 16843559, 
		16843560, 16843701, 16843702, 16843770, 
		16843840, 2130968629, 2130968667, 2130968668, 
		2130968669, 2130968726, 2130968818, 2130968819, 
		2130968888, 2130968909, 2130968983, 2130968984, 
		2130968985, 2130968986, 2130968987, 2130968988, 
		2130968989, 2130968990, 2130968991, 2130968992, 
		2130968993, 2130968994, 2130968995, 2130968997, 
		2130968998, 2130968999, 2130969000, 2130969001, 
		2130969131, 2130969132, 2130969133, 2130969134, 
		2130969135, 2130969136, 2130969137, 2130969138, 
		2130969139, 2130969140, 2130969141, 2130969142, 
		2130969143, 2130969144, 2130969145, 2130969146, 
		2130969147, 2130969148, 2130969149, 2130969150, 
		2130969151, 2130969152, 2130969153, 2130969154, 
		2130969155, 2130969156, 2130969157, 2130969158, 
		2130969159, 2130969160, 2130969161, 2130969162, 
		2130969163, 2130969164, 2130969165, 2130969166, 
		2130969167, 2130969168, 2130969169, 2130969170, 
		2130969171, 2130969172, 2130969174, 2130969175, 
		2130969179, 2130969180, 2130969181, 2130969182, 
		2130969183, 2130969184, 2130969291, 2130969292, 
		2130969337, 2130969344, 2130969645, 2130969647
	};
	
	public static final int[] STYLEABLE_T1 = new int[]{
		2130969114, 2130969500
	};
	
	/**
	 * Seven elements; its first value is the only element of STYLEABLE_b.
	 */
	public static final int[] STYLEABLE_U1 = new int[]{
		16842931, 2130969126, 2130969127, 2130969128, 
		2130969173, 2130969185, 2130969186
	};
	
	public static final int[] STYLEABLE_V1 = new int[]{
		2130968639, 2130968862, 2130968863, 2130968864, 
		2130968865, 2130968866, 2130968868, 2130968870, 
		2130968871
	};
	
	public static final int[] STYLEABLE_W1 = new int[]{
		2130968636, 2130968637, 2130968665, 2130968791, 
		2130968914, 2130969017, 2130969480, 2130969589
	};
	
	public static final int[] STYLEABLE_X1 = new int[]{
		2130968787, 2130968927, 2130968959, 2130969031, 
		2130969445, 2130969458
	};
	
	/**
	 * Two elements. The first is the only element of STYLEABLE_r2.
	 */
	public static final int[] STYLEABLE_Y1 = new int[]{
		2130968670, 2130968671
	};
	
	/**
	 * 17 elements, with one lower value at position 0.
	 */
	public static final int[] STYLEABLE_b2 = new int[]{
		16842766, 2130968660, 2130968661, 2130968685, 
		2130968927, 2130968939, 2130968967, 2130968968, 
		2130969031, 2130969043, 2130969255, 2130969365, 
		2130969391, 2130969412, 2130969415, 2130969445, 
		2130969655
	};
	
	public static final int[] STYLEABLE_r2 = new int[]{
		2130968670
	};
	
	public static final int[] STYLEABLE_t2 = new int[]{
		2130969103, 2130969202
	};
	
	/**
	 * Seven consecutive values, so the element at position i is 2130969004 + i. For example,
	 * position 3 holds 2130969007.
	 */
	public static final int[] STYLEABLE_w2 = new int[]{
		2130969004, 2130969005, 2130969006, 2130969007, 
		2130969008, 2130969009, 2130969010
	};
	
	/**
	 * Ten elements: five lower values, then five large ones.
	 */
	public static final int[] STYLEABLE_x2 = new int[]{
		16844082, 16844083, 16844095, 16844143, 
		16844144, 2130969002, 2130969011, 2130969012, 
		2130969013, 2130969652
	};
	
	public static final int[] STYLEABLE_y2 = new int[]{
		16843017, 16843264, 2130969015
	};
	
	/**
	 * Twelve elements, all lower values.
	 */
	public static final int[] STYLEABLE_C2 = new int[]{
		16843165, 16843166, 16843169, 16843170, 
		16843171, 16843172, 16843265, 16843275, 
		16844048, 16844049, 16844050, 16844051
	};
	
	public static final int[] STYLEABLE_D2 = new int[]{
		16843173, 16844052
	};
	
	public static final int[] STYLEABLE_E2 = new int[]{
		2130968628, 2130968702, 2130968837, 2130968858, 
		2130969319, 2130969392, 2130969393, 2130969394, 
		2130969665
	};
	
	/**
	 * The same four values as positions 12 to 15 of STYLEABLE_O, but here they start at 0.
	 */
	public static final int[] STYLEABLE_F2 = new int[]{
		2130969321, 2130969323, 2130969324, 2130969327
	};
	
	/**
	 * 18 elements. Its first twelve lower values include 16843552 and 16843553, which STYLEABLE_H2
	 * and STYLEABLE_J2 leave out.
	 */
	public static final int[] STYLEABLE_G2 = new int[]{
		16843551, 16843552, 16843553, 16843554, 
		16843555, 16843556, 16843557, 16843558, 
		16843559, 16843560, 16843770, 16843840, 
		2130968861, 2130969016, 2130969291, 2130969293, 
		2130969645, 2130969647
	};
	
	/**
	 * 20 elements. Its first 16 match STYLEABLE_J2 exactly, and the last four end one higher:
	 * 2130969667 to 2130969670 here against 2130969666 to 2130969669 there. So 2130969667 is at
	 * position 16 here and 17 in J2.
	 */
	public static final int[] STYLEABLE_H2 = new int[]{
		16843551, 16843554, 16843555, 16843556, 
		16843557, 16843558, 16843559, 16843560, 
		16843770, 16843840, 2130968861, 2130969016, 
		2130969291, 2130969293, 2130969645, 2130969647, 
		2130969667, 2130969668, 2130969669, 2130969670
	};
	
	/**
	 * Twelve elements, all large values.
	 */
	public static final int[] STYLEABLE_I2 = new int[]{
		2130968861, 2130968909, 2130969016, 2130969112, 
		2130969293, 2130969337, 2130969339, 2130969340, 
		2130969341, 2130969342, 2130969463, 2130969645
	};
	
	/**
	 * 20 elements; see STYLEABLE_H2 for how its tail lines up with that array.
	 */
	public static final int[] STYLEABLE_J2 = new int[]{
		16843551, 16843554, 16843555, 16843556, 
		16843557, 16843558, 16843559, 16843560, 
		16843770, 16843840, 2130968861, 2130969016, 
		2130969291, 2130969293, 2130969645, 2130969647, 
		2130969666, 2130969667, 2130969668, 2130969669
	};
	
	public static final int[] STYLEABLE_K2 = new int[]{
		2130969016, 2130969293, 2130969294, 2130969295, 
		2130969312, 2130969314, 2130969315, 2130969649, 
		2130969650, 2130969651
	};
	
	/**
	 * 72 elements. Its run from 2130969131 skips 2130969162, which STYLEABLE_P1 keeps, so the two
	 * runs drift apart by one position after that point.
	 */
	public static final int[] STYLEABLE_L2 = new int[]{
		16842948, 16842996, 16842997, 16842999, 
		16843000, 16843001, 16843002, 16843701, 
		16843702, 2130968667, 2130968668, 2130968669, 
		2130968726, 2130968818, 2130968819, 2130969131, 
		2130969132, 2130969133, 2130969134, 2130969135, 
		2130969136, 2130969137, 2130969138, 2130969139, 
		2130969140, 2130969141, 2130969142, 2130969143, 
		2130969144, 2130969145, 2130969146, 2130969147, 
		2130969148, 2130969149, 2130969150, 2130969151, 
		2130969152, 2130969153, 2130969154, 2130969155, 
		2130969156, 2130969157, 2130969158, 2130969159, 
		2130969160, 2130969161, 2130969163, 2130969164, 
		2130969165, 2130969166, 2130969167, 2130969168, 
		2130969169, 2130969170, 2130969171, 2130969172, 
		2130969174, 2130969175, 2130969179, 2130969180, 
		2130969181, 2130969182, 2130969183, 2130969184, 
		2130969254, 2130969260, 2130969265, 2130969269
	};
	
	public static final int[] STYLEABLE_M2 = new int[]{
		16842927, 16842948, 16843046, 16843047, 
		16843048, 2130968898, 2130968903, 2130969261, 
		2130969444
	};
	
	public static final int[] STYLEABLE_N2 = new int[]{
		16842931, 16842996, 16842997, 16843137
	};
	
	public static final int[] STYLEABLE_O2 = new int[]{
		2130969057, 2130969061
	};
	
	public static final int[] STYLEABLE_P2 = new int[]{
		16843436, 16843437
	};
	
	/**
	 * Four consecutive values, from 2130968653 to 2130968656.
	 */
	public static final int[] STYLEABLE_Q2 = new int[]{
		2130968653, 2130968654, 2130968655, 2130968656
	};
	
	/**
	 * Five consecutive values, from 2130969222 to 2130969226.
	 */
	public static final int[] STYLEABLE_R2 = new int[]{
		2130969222, 2130969223, 2130969224, 2130969225, 
		2130969226
	};
	
	/**
	 * One element; the same value is also in STYLEABLE_c5.
	 */
	public static final int[] STYLEABLE_S2 = new int[]{
		16843296
	};
	
	/**
	 * 21 elements: six lower values, then fifteen large ones.
	 */
	public static final int[] STYLEABLE_U2 = new int[]{
		16842964, 16843191, 16843192, 16843193, 
		16843194, 16843237, 2130968660, 2130968661, 
		2130968846, 2130968927, 2130969044, 2130969046, 
		2130969047, 2130969048, 2130969050, 2130969051, 
		2130969391, 2130969412, 2130969415, 2130969503, 
		2130969504
	};
	
	public static final int[] STYLEABLE_o3 = new int[]{
		2130968729, 2130969410, 2130969462
	};
	
	public static final int[] STYLEABLE_s3 = new int[]{
		16843277, 2130968875, 2130968876, 2130968877, 
		2130968878, 2130969307, 2130969376, 2130969681, 
		2130969682, 2130969683
	};
	
	/**
	 * Ten elements. Its first four equal positions 1 to 4 of STYLEABLE_U2.
	 */
	public static final int[] STYLEABLE_B3 = new int[]{
		16843191, 16843192, 16843193, 16843194, 
		2130969087, 2130969096, 2130969097, 2130969104, 
		2130969105, 2130969109
	};
	
	public static final int[] STYLEABLE_M3 = new int[]{
		16843237, 2130968721, 2130968731, 2130968733, 
		2130968734, 2130968735, 2130969391, 2130969412, 
		2130969415, 2130969497, 2130969503, 2130969504
	};
	
	/**
	 * Same two values as STYLEABLE_Z3, held in a separate array object. The second value is the
	 * only element of STYLEABLE_P5.
	 */
	public static final int[] STYLEABLE_W3 = new int[]{
		2130968716, 2130969656
	};
	
	public static final int[] STYLEABLE_Z3 = new int[]{
		2130968716, 2130969656
	};
	
	/**
	 * This pair, 2130969412 then 2130969415, also appears in STYLEABLE_O, STYLEABLE_j0,
	 * STYLEABLE_b2, STYLEABLE_U2, STYLEABLE_M3, STYLEABLE_O4, STYLEABLE_o5 and STYLEABLE_j6.
	 */
	public static final int[] STYLEABLE_c4 = new int[]{
		2130969412, 2130969415
	};
	
	/**
	 * Differs from STYLEABLE_j4 only at position 0; the other two elements are equal.
	 */
	public static final int[] STYLEABLE_f4 = new int[]{
		16843958, 16844159, 2130969201
	};
	
	public static final int[] STYLEABLE_j4 = new int[]{
		16842804, 16844159, 2130969201
	};
	
	public static final int[] STYLEABLE_n4 = new int[]{
		2130968775, 2130969113
	};
	
	public static final int[] STYLEABLE_o4 = new int[]{
		2130969301, 2130969508, 2130969611
	};
	
	public static final int[] STYLEABLE_s4 = new int[]{
		16842766, 16842960, 16843156, 16843230, 
		16843231, 16843232
	};
	
	/**
	 * 23 elements: thirteen lower values, then ten large ones.
	 */
	public static final int[] STYLEABLE_t4 = new int[]{
		16842754, 16842766, 16842960, 16843014, 
		16843156, 16843230, 16843231, 16843233, 
		16843234, 16843235, 16843236, 16843237, 
		16843375, 2130968590, 2130968610, 2130968612, 
		2130968627, 2130968822, 2130969050, 2130969051, 
		2130969310, 2130969439, 2130969629
	};
	
	public static final int[] STYLEABLE_u4 = new int[]{
		16842926, 16843052, 16843053, 16843054, 
		16843055, 16843056, 16843057, 2130969364, 
		2130969505
	};
	
	/**
	 * Six consecutive values, so position i holds 2130969270 + i. Position 5 holds 2130969275.
	 */
	public static final int[] STYLEABLE_v4 = new int[]{
		2130969270, 2130969271, 2130969272, 2130969273, 
		2130969274, 2130969275
	};
	
	public static final int[] STYLEABLE_w4 = new int[]{
		2130968629, 2130968909, 2130969290, 2130969292, 
		2130969337, 2130969645
	};
	
	public static final int[] STYLEABLE_x4 = new int[]{
		2130969313, 2130969316
	};
	
	public static final int[] STYLEABLE_y4 = new int[]{
		2130968633, 2130968860, 2130969122, 2130969276, 
		2130969291, 2130969446
	};
	
	public static final int[] STYLEABLE_z4 = new int[]{
		2130968879, 2130969123
	};
	
	/**
	 * Three consecutive values, from 2130969551 to 2130969553.
	 */
	public static final int[] STYLEABLE_A4 = new int[]{
		2130969551, 2130969552, 2130969553
	};
	
	public static final int[] STYLEABLE_B4 = new int[]{
		2130968660, 2130968927, 2130969086, 2130969091, 
		2130969092, 2130969095, 2130969107, 2130969108, 
		2130969109, 2130969118, 2130969262
	};
	
	public static final int[] STYLEABLE_N4 = new int[]{
		2130969023, 2130969263
	};
	
	/**
	 * 23 elements: three lower values, then twenty large ones.
	 */
	public static final int[] STYLEABLE_O4 = new int[]{
		16842964, 16842973, 16843039, 2130968927, 
		2130969023, 2130969086, 2130969088, 2130969090, 
		2130969091, 2130969092, 2130969093, 2130969096, 
		2130969097, 2130969098, 2130969099, 2130969100, 
		2130969101, 2130969102, 2130969106, 2130969109, 
		2130969262, 2130969412, 2130969415
	};
	
	public static final int[] STYLEABLE_P4 = new int[]{
		2130968772, 2130969549
	};
	
	public static final int[] STYLEABLE_Q4 = new int[]{
		2130968905, 2130968906, 2130968907, 2130969200, 
		2130969250, 2130969259, 2130969296, 2130969305, 
		2130969317, 2130969630, 2130969631, 2130969632
	};
	
	public static final int[] STYLEABLE_R4 = new int[]{
		16843126, 16843465, 2130969318
	};
	
	public static final int[] STYLEABLE_S4 = new int[]{
		2130969494
	};
	
	public static final int[] STYLEABLE_T4 = new int[]{
		16842972, 16843551, 2130969162, 2130969291, 
		2130969663
	};
	
	/**
	 * One element, also the second value of STYLEABLE_l1.
	 */
	public static final int[] STYLEABLE_U4 = new int[]{
		2130969245
	};
	
	public static final int[] STYLEABLE_W4 = new int[]{
		2130969267, 2130969660
	};
	
	public static final int[] STYLEABLE_X4 = new int[]{
		2130969320, 2130969326
	};
	
	/**
	 * Twelve elements: three lower values, then nine large ones.
	 */
	public static final int[] STYLEABLE_Y4 = new int[]{
		16842948, 16842987, 16842993, 2130968969, 
		2130968970, 2130968971, 2130968972, 2130968973, 
		2130969124, 2130969387, 2130969471, 2130969486
	};
	
	public static final int[] STYLEABLE_Z4 = new int[]{
		2130969065
	};
	
	public static final int[] STYLEABLE_a5 = new int[]{
		2130968677
	};
	
	/**
	 * 17 elements: four lower values, then thirteen large ones.
	 */
	public static final int[] STYLEABLE_c5 = new int[]{
		16842970, 16843039, 16843296, 16843364, 
		2130968777, 2130968814, 2130968881, 2130969019, 
		2130969052, 2130969121, 2130969370, 2130969371, 
		2130969404, 2130969405, 2130969506, 2130969515, 
		2130969664
	};
	
	/**
	 * Ten elements spanning 2130968841 to 2130968851 without 2130968846, which appears in
	 * STYLEABLE_U2. So from position 5 the value is 2130968842 + i rather than 2130968841 + i.
	 */
	public static final int[] STYLEABLE_d5 = new int[]{
		2130968841, 2130968842, 2130968843, 2130968844, 
		2130968845, 2130968847, 2130968848, 2130968849, 
		2130968850, 2130968851
	};
	
	public static final int[] STYLEABLE_o5 = new int[]{
		2130968829, 2130968830, 2130968831, 2130968832, 
		2130968833, 2130968834, 2130968835, 2130969412, 
		2130969415, 2130969503, 2130969504
	};
	
	/**
	 * 22 elements: five lower values, then seventeen large ones.
	 */
	public static final int[] STYLEABLE_y5 = new int[]{
		16842766, 16842788, 16843078, 16843486, 
		16843487, 2130969021, 2130969022, 2130969116, 
		2130969117, 2130969590, 2130969591, 2130969592, 
		2130969593, 2130969594, 2130969598, 2130969599, 
		2130969600, 2130969604, 2130969635, 2130969636, 
		2130969637, 2130969639
	};
	
	/**
	 * Three consecutive values, from 2130969466 to 2130969468.
	 */
	public static final int[] STYLEABLE_z5 = new int[]{
		2130969466, 2130969467, 2130969468
	};
	
	public static final int[] STYLEABLE_A5 = new int[]{
		16843039, 2130968611, 2130968630, 2130968657, 
		2130968660, 2130968661, 2130968927, 2130969251
	};
	
	public static final int[] STYLEABLE_J5 = new int[]{
		16842930, 16843126, 16843131, 16843362, 
		2130969358
	};
	
	public static final int[] STYLEABLE_K5 = new int[]{
		16842960, 2130968820
	};
	
	/**
	 * Same six values as STYLEABLE_h, in a separate array object.
	 */
	public static final int[] STYLEABLE_L5 = new int[]{
		16843036, 16843156, 16843157, 16843158, 
		16843532, 16843533
	};
	
	public static final int[] STYLEABLE_M5 = new int[]{
		16843161
	};
	
	public static final int[] STYLEABLE_N5 = new int[]{
		2130968882
	};
	
	/**
	 * 14 elements: three lower values, then eleven large ones.
	 */
	public static final int[] STYLEABLE_O5 = new int[]{
		16843044, 16843045, 16843074, 2130969447, 
		2130969483, 2130969518, 2130969519, 2130969521, 
		2130969595, 2130969596, 2130969597, 2130969634, 
		2130969641, 2130969642
	};
	
	public static final int[] STYLEABLE_P5 = new int[]{
		2130969656
	};
	
	public static final int[] STYLEABLE_R5 = new int[]{
		16842754, 16842994, 16843087
	};
	
	/**
	 * 26 elements spanning 2130969522 to 2130969548 without 2130969545. So position i holds
	 * 2130969522 + i for i up to 22, and 2130969523 + i from 23 on. For example, position 23 holds
	 * 2130969546 and position 25 holds 2130969548.
	 */
	public static final int[] STYLEABLE_S5 = new int[]{
		2130969522, 2130969523, 2130969524, 2130969525, 
		2130969526, 2130969527, 2130969528, 2130969529, 
		2130969530, 2130969531, 2130969532, 2130969533, 
		2130969534, 2130969535, 2130969536, 2130969537, 
		2130969538, 2130969539, 2130969540, 2130969541, 
		2130969542, 2130969543, 2130969544, 2130969546, 
		2130969547, 2130969548
	};
	
	/**
	 * 16 elements: twelve lower values, then four large ones shared with STYLEABLE_A.
	 */
	public static final int[] STYLEABLE_T5 = new int[]{
		16842901, 16842902, 16842903, 16842904, 
		16842906, 16842907, 16843105, 16843106, 
		16843107, 16843108, 16843692, 16844165, 
		2130969003, 2130969012, 2130969555, 2130969584
	};
	
	public static final int[] STYLEABLE_h6 = new int[]{
		2130969582
	};
	
	/**
	 * 69 elements: five lower values, then 64 large ones, including the pair found in
	 * STYLEABLE_c4.
	 */
	public static final int[] STYLEABLE_j6 = new int[]{
		16842766, 16842906, 16843039, 16843071, 
		16843088, 2130968691, 2130968692, 2130968693, 
		2130968694, 2130968695, 2130968696, 2130968697, 
		2130968698, 2130968699, 2130968700, 2130968701, 
		2130968852, 2130968853, 2130968854, 2130968855, 
		2130968856, 2130968857, 2130968931, 2130968932, 
		2130968933, 2130968934, 2130968935, 2130968936, 
		2130968941, 2130968942, 2130968943, 2130968944, 
		2130968945, 2130968946, 2130968947, 2130968951, 
		2130969025, 2130969026, 2130969027, 2130969028, 
		2130969036, 2130969037, 2130969038, 2130969039, 
		2130969332, 2130969333, 2130969334, 2130969335, 
		2130969336, 2130969345, 2130969346, 2130969347, 
		2130969360, 2130969361, 2130969362, 2130969412, 
		2130969415, 2130969489, 2130969490, 2130969491, 
		2130969492, 2130969493, 2130969512, 2130969513, 
		2130969514
	};
	
	public static final int[] STYLEABLE_v7 = new int[]{
		16842804, 2130968937, 2130968938
	};
	
	/**
	 * 30 elements: two lower values, then 28 large ones.
	 */
	public static final int[] STYLEABLE_z7 = new int[]{
		16842927, 16843072, 2130968710, 2130968785, 
		2130968786, 2130968823, 2130968824, 2130968825, 
		2130968826, 2130968827, 2130968828, 2130969220, 
		2130969221, 2130969252, 2130969262, 2130969299, 
		2130969300, 2130969358, 2130969507, 2130969509, 
		2130969510, 2130969610, 2130969614, 2130969615, 
		2130969616, 2130969617, 2130969618, 2130969619, 
		2130969620, 2130969621
	};
	
	public static final int[] STYLEABLE_A7 = new int[]{
		16842804, 16842965, 16842998, 16843071, 
		16843072, 16843087, 2130968660
	};
	
	/**
	 * Eleven elements. The first nine are consecutive (16843552 to 16843560), so position i holds
	 * 16843552 + i for i up to 8, followed by 16843770 and 16843840.
	 */
	public static final int[] STYLEABLE_B7 = new int[]{
		16843552, 16843553, 16843554, 16843555, 
		16843556, 16843557, 16843558, 16843559, 
		16843560, 16843770, 16843840
	};
	
	/**
	 * Eleven elements, with one lower value at position 0.
	 */
	public static final int[] STYLEABLE_C7 = new int[]{
		16842960, 2130968648, 2130968816, 2130968817, 
		2130968923, 2130969123, 2130969288, 2130969337, 
		2130969487, 2130969644, 2130969646
	};
	
	/**
	 * Five elements. The first equals the second element of STYLEABLE_K5, and the other four run
	 * consecutively from 2130969381.
	 */
	public static final int[] STYLEABLE_D7 = new int[]{
		2130968820, 2130969381, 2130969382, 2130969383, 
		2130969384
	};
	
	public static final int[] STYLEABLE_E7 = new int[]{
		16842752, 16842970, 2130969322, 2130969325, 
		2130969587
	};
	
	public static final int[] STYLEABLE_F7 = new int[]{
		16842964, 2130968660, 2130968661
	};
	
	public static final int[] STYLEABLE_G7 = new int[]{
		16842948
	};
	
	/**
	 * Three lower values, the last two consecutive.
	 */
	public static final int[] STYLEABLE_H7 = new int[]{
		16842960, 16842994, 16842995
	};
}
