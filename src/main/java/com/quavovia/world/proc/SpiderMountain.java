/*
 * Builds a repeatable Layout for one seed: a noisy dome hill with a flat summit, a spiral path, a
 * spoked web on a log frame, a slope forest with web strands, cocoon nests and cave-spider spawns,
 * and a hut with a flat web when hasRuiHouse passes. layout is the entry point. tree, bigWeb and
 * hut write into the Layout it creates. Every random choice comes from one RandomSource seeded
 * with the seed, so the order of draws fixes the result. Positions are local (u, y, v) offsets:
 * the Frame maps u, v to world x, z, and its oy is subtracted from ground heights.
 */
package com.quavovia.world.proc;

import com.quavovia.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Гора пауков: холм со спиральной тропой, паутиной над вершиной и лесом
 *  на склонах; для части сидов — хижина Руи с большой паутиной. */
public final class SpiderMountain {

    /**
     * The same string as SpiderMountainV1.KIND.
     */
    public static final String KIND = "spider_mountain";

    /**
     * Block states shared by layout, tree and bigWeb; the two leaf states also set
     * LeavesBlock.f_54419_ to true.
     */
    static final BlockState WEB = Blocks.f_50033_.m_49966_();
    static final BlockState LOG = Blocks.f_50004_.m_49966_();
    static final BlockState SPRUCE = Blocks.f_50000_.m_49966_();
    static final BlockState LEAVES = Blocks.f_50055_.m_49966_()
            .m_61124_(LeavesBlock.f_54419_, true);
    static final BlockState SPRUCE_LEAVES = Blocks.f_50051_.m_49966_()
            .m_61124_(LeavesBlock.f_54419_, true);
    static final BlockState COCOON = Blocks.f_50041_.m_49966_();

    /** Положение хижины относительно центра (u, v). */
    public static final int[] HOUSE = {3, 0};
    /** Положение большой паутины относительно центра (u, v). */
    public static final int[] WEB_SPOT = {11, 0};

    static final int MR = 44;   // радиус основного холма
    static final int MH = 24;   // высота вершины над землёй в центре
    static final int SUMMIT = 7; // радиус ровной плоской вершины

    /** Есть ли хижина Руи для данного сида; доля задаётся в конфиге. */
    public static boolean hasRuiHouse(long seed) {
        // Mixes the seed with a multiply-add and an xor-shift in wrapping long arithmetic.
        // floorMod keeps the remainder in 0..99 even when x is negative, so a configured percent
        // of 30 passes remainders 0..29, and 100 or more passes every seed. It draws nothing from
        // a RandomSource, so calling it leaves every other draw unchanged.
        long x = seed * 0x9E3779B97F4A7C15L + 0x5DEECE66DL;
        x ^= x >>> 31;
        return Math.floorMod(x,100) < ModConfig.ruiHousePercent();
    }
    /**
     * Every later section reads heights through top, so the hill shape decides where the path,
     * trees, nests, hut and spawns sit. Adding, removing or reordering an rnd call shifts every
     * following draw and changes the whole structure for a given seed.
     */
    public static Layout layout(Frame frame,long seed,
                                IntBinaryOperator ground){
        Layout l=new Layout();
        RandomSource rnd=RandomSource.m_216335_(seed);
        // высота земли в локальных координатах
        IntBinaryOperator g=(u,v)->ground.applyAsInt(
                frame.x(u,v),frame.z(u,v))-frame.oy();

        // Three phases in 0..6.28 that shift the noise waves in top; p1 also sets the start angle
        // of the spiral path.
        double p1=rnd.m_188500_()*6.28, p2=rnd.m_188500_()*6.28,
               p3=rnd.m_188500_()*6.28;

        // 1. холм: купол над землёй с плоской вершиной и лёгким шумом.
        int s=g.applyAsInt(0,0)+MH;
        // top gives the first y above the hill: s inside the summit, plain ground from MR outward,
        // and between them base + (s - base)·(1 - t)^1.6, where min(1, noise) lets the noise only
        // lower the slope. Example: base 0, s 24, d 25.5 gives t 0.5, bump about 0.33 and height 8
        // when noise is at least 1. max(base, spire) keeps the result from falling under the
        // ground.
        IntBinaryOperator top=(u,v)->{
            double d=Math.sqrt(u*u+v*v);
            if(d<=SUMMIT)
               return s;                        // ровная вершина
            if(d>=MR) return g.applyAsInt(u,v); // за краем — просто земля
            double t=(d-SUMMIT)/(MR-SUMMIT);
            double bump=Math.pow(1-t,1.6);
            double noise=1+0.10*Math.sin(u*0.21+p1)*Math.cos(v*0.17+p2)
                        +0.07*Math.sin((u+v)*0.31+p3);
            int base=g.applyAsInt(u,v);
            int spire=(int)Math.round(base+(s-base)*bump*Math.min(1,noise));
            return Math.max(base,spire);
        };
        // The surface block goes at top - 1; a column where that lies below the ground, as where
        // top equals ground, is skipped.
        for(int u=-MR;u<=MR;u++) for(int v=-MR;v<=MR;v++){
           if(u*u+v*v>=MR*MR) continue;          // заливаем только шапку
           int t=top.applyAsInt(u,v)-1;
           int b=g.applyAsInt(u,v);
           if(t<b) continue;
           // One draw picks the surface state: under 4, under 7, under 9, or else the last state.
           int k=rnd.m_188503_(10);
           BlockState ground_=k<4?Blocks.f_50599_.m_49966_():
               k<7?Blocks.f_50546_.m_49966_():
               k<9?Blocks.f_152544_.m_49966_()
                 :Blocks.f_50079_.m_49966_();
           l.set(u,t,v,ground_);
           // Columns rising more than 6 above the ground take the stone state below the surface
           // when a draw of 5 is 0, and the other state otherwise.
           l.fillDown(u,t-1,v,
               (t-b)>6&&rnd.m_188503_(5)==0
                   ?Blocks.f_50069_.m_49966_()   // местами камень там, где холм высок
                   :Blocks.f_50493_.m_49966_(), 40);
           // Radius 8 covers the whole summit of radius 7, so the summit gets 12 cells cleared
           // above it.
           if(u*u+v*v<=8*8) l.clearUp(u,t+1,v,12);
        }

        // 2. спиральная тропа от подножия до вершины.
        int steps=420;
        // 421 points run from radius 41 at the foot (f = 0) to radius 7 at the summit edge (f =
        // 1), turning 3.2π from angle p1; each point writes a plus shape of 5 surface cells and
        // clears 4 above them.
        for(int i=0;i<=steps;i++){
           double f=i/(double)steps;
           double ang=p1+f*Math.PI*3.2;
           double rad=SUMMIT+34.0*(1-f);
           int u=(int)Math.round(Math.cos(ang)*rad);
           int v=(int)Math.round(Math.sin(ang)*rad);
           for(int du=-1;du<=1;du++) for(int dv=-1;dv<=1;dv++){
              // Drops the four diagonal cells, leaving the centre and its four neighbours.
              if(Math.abs(du)+Math.abs(dv)>1) continue;
              int ty=top.applyAsInt(u+du,v+dv)-1;
              l.set(u+du,ty,v+dv,rnd.m_188503_(4)==0
                   ?Blocks.f_49994_.m_49966_():Blocks.f_152481_.m_49966_());
              l.clearUp(u+du,ty+1,v+dv,4);
           }
           // i values of 30, 90 … 390 give 7 markers, each 2 to the side in u, set on the first
           // cell above the surface.
           if(i%60==30){                   // изредка у тропы — блок с паутиной сверху
              int ty=top.applyAsInt(u+2,v);
              l.set(u+2,ty,v,(Blocks.f_50479_.m_49966_()));
              l.set(u+2,ty+1,v,WEB);
           }
        }

        // 3. большая паутина над вершиной: спицы и кольца в плоскости u = -6.
        int wy=s+SUMMIT;
        // The web lies in the plane u = -6 and is centred at wy = s + 7; sin of the angle sets the
        // height and cos sets v, giving 12 spokes of length 8.
        for(int k=0;k<12;k++){            // спицы
           double a=2*Math.PI*k/12;
           for(int d=0;d<=8;d++){
              int u=-SUMMIT+1;
              l.setIfAir(u,
                  wy+(int)Math.round(Math.sin(a)*d),
                  (int)Math.round(Math.cos(a)*d), WEB); }}
        // Rings 2, 4, 6 and 8 get ring·7 points (14 to 56), so the gap between points stays under
        // one block.
        for(int ring=2;ring<=8;ring+=2)
           for(int k=0;k<ring*7;k++){
              double a=2*Math.PI*k/(ring*7);
              l.setIfAir(-SUMMIT+1,
                  wy+(int)Math.round(Math.sin(a)*ring),
                  (int)Math.round(Math.cos(a)*ring), WEB); }

        // 4. рама паутины: два столба и перекладина.
        for(int y=s;y<=wy+9;y++){
           // Posts at v = ±9 stand just outside the web's radius of 8 and rise to wy + 9 = s + 16,
           // where the crossbar clears the web's top at wy + 8; fillDown sinks each post 16
           // deeper.
           l.set(-SUMMIT+1,y,-9,LOG);
           l.set(-SUMMIT+1,y,9,LOG);
        }
        l.fillDown(-SUMMIT+1,s-1,-9,LOG,16);
        l.fillDown(-SUMMIT+1,s-1,9,LOG,16);
        for(int v=-9;v<=9;v++) l.set(-SUMMIT+1,wy+9,v,LOG);

        // 5. каменная площадка на вершине
        for(int u=-1;u<=1;u++) for(int v=-1;v<=1;v++){
           // A 3x3 slab centred at u = -2 sits on the summit surface at s - 1, with one more block
           // on its centre.
           l.set(u-2,s,v,Blocks.f_50079_.m_49966_());
           if(u==0&&v==0) l.set(-2,s+1,0,Blocks.f_50069_.m_49966_());
        }

        // 6. лес на склонах холма
        List<int[]> trees=new ArrayList<>();
        // At most 900 tries collect up to 85 spots in the ring of radius 10 to 42; a spot under
        // squared distance 18 (about 4.2 blocks) from an accepted one is rejected.
        for(int tries=0;tries<900&&trees.size()<85;tries++){
           int u=rnd.m_188503_(MR*2+1)-MR, v=rnd.m_188503_(MR*2+1)-MR;
           int d2=u*u+v*v;
           if(d2>(MR-2)*(MR-2)) continue;        // у подножия не сажаем
           if(d2<(SUMMIT+3)*(SUMMIT+3)) continue;// вершину не трогаем
           boolean near=false;
           for(int[] t:trees)
               if((t[0]-u)*(t[0]-u)+(t[1]-v)*(t[1]-v)<18){near=true;break;}
           if(!near) trees.add(new int[]{u,v});
        }
        for(int[] t:trees)
           tree(l,rnd,t[0],t[1],top.applyAsInt(t[0],t[1]));
        // между соседними деревьями — нити паутины
        for(int i=0;i+1<trees.size();i+=2){
           // Trees are paired 0–1, 2–3 and so on in acceptance order; a pair more than 8 apart
           // gets no strand, and otherwise 5 points at sixths of the way alternate between 4 and 5
           // above the first tree.
           int[] a=trees.get(i), b=trees.get(i+1);
           if((a[0]-b[0])*(a[0]-b[0])+(a[1]-b[1])*(a[1]-b[1])>8*8) continue;
           int ya=top.applyAsInt(a[0],a[1])+4;
           for(int k=1;k<6;k++){
              double f=k/6.0;
              l.setIfAir((int)Math.round(a[0]+(b[0]-a[0])*f),
                  ya+(k%2),
                  (int)Math.round(a[1]+(b[1]-a[1])*f), WEB);
           }
        }

        // 7. гнёзда паутины с коконами на склонах
        for(int n=0;n<9;n++){
           // Nine nests at radius 13 to under 38 (SUMMIT + 6 plus up to MR - SUMMIT - 12 = 25),
           // off the summit and the rim.
           double a=rnd.m_188500_()*Math.PI*2;
           double d=SUMMIT+6+rnd.m_188500_()*(MR-SUMMIT-12);
           int u=(int)Math.round(Math.cos(a)*d);
           int v=(int)Math.round(Math.sin(a)*d);
           int ty=top.applyAsInt(u,v);
           // Ten web tries in a 5x5 box up to 3 high, then two COCOON blocks stacked at the
           // centre, and a third state beside them when the boolean draw is true.
           for(int q=0;q<10;q++) l.setIfAir(
               u+rnd.m_188503_(5)-2,ty+rnd.m_188503_(3),
               v+rnd.m_188503_(5)-2, WEB);
           l.setIfAir(u,ty,v,COCOON);
           l.setIfAir(u,ty+1,v,COCOON);
           if(rnd.m_188499_()) l.setIfAir(u+1,ty,v,Blocks.f_50453_.m_49966_());
        }

        // 8. хижина Руи и большая паутина рядом
        if(hasRuiHouse(seed)){
            // (3, 0) is inside the summit, so the hut stands at height s across u 0..6, clear of
            // the frame at u = -6 and the slab at u -3..-1. Neither hut nor bigWeb draws from rnd,
            // so the spawns that follow are the same with or without them.
            hut(l,HOUSE[0],HOUSE[1],top.applyAsInt(HOUSE[0],HOUSE[1]));
            bigWeb(l,WEB_SPOT[0],WEB_SPOT[1],
                top.applyAsInt(WEB_SPOT[0],WEB_SPOT[1]));
        }

        // 9. пещерные пауки
        for(int i=0;i<6;i++){
           // Six spawns at offsets drawn with bound 50 minus 25, each one cell above top.
           int u=rnd.m_188503_(50)-25, v=rnd.m_188503_(50)-25;
           l.spawn(u, top.applyAsInt(u,v)+1, v, "cave_spider");
        }
        return l;
    }

    /** Дерево с паутиной у ствола, иногда с коконами у кроны. */
    static void tree(Layout l,RandomSource rnd,int u,int v,int ty){
        // LOG with LEAVES unless the draw of 3 is 0, in which case SPRUCE with SPRUCE_LEAVES; the
        // height h is 9 plus a draw of 6.
        boolean dark=rnd.m_188503_(3)!=0;
        BlockState log=dark?LOG:SPRUCE;
        BlockState needle=dark?LEAVES:SPRUCE_LEAVES;
        int h=9+rnd.m_188503_(6);
        l.fillDown(u,ty-1,v,log,4);          // ствол уходит в склон
        for(int k=0;k<h;k++) l.set(u,ty+k,v,log);
        int c=ty+h;                          // крона: приплюснутый шар
        for(int du=-3;du<=3;du++) for(int dv=-3;dv<=3;dv++)
        for(int dy=-2;dy<=1;dy++){
           // A cell is kept when du² + dv² + 2·dy² ≤ 10, unless a draw of 4 is 0: du 3, dv 1, dy 0
           // gives 10 and is kept, while du 3, dy 1 gives 11 and is dropped.
           int dd=du*du+dv*dv+dy*dy*2;
           if(dd>10||rnd.m_188503_(4)==0) continue;
           l.setIfAir(u+du,c+dy,v+dv,needle);
        }
        for(int k=0;k<5;k++){
           Direction dir=Direction.Plane.HORIZONTAL
                .m_235690_(rnd);
           // h is at least 9, so the bound h - 2 is at least 7 and never zero.
           l.setIfAir(u+dir.m_122429_(),
               ty+1+rnd.m_188503_(h-2),
               v+dir.m_122431_(), WEB);
        }
        if(rnd.m_188503_(3)==0){
           Direction dir=Direction.Plane.HORIZONTAL
                .m_235690_(rnd);
           // Two cocoons stacked two cells out from the trunk, starting at c - 4, with a web on
           // top at c - 2.
           int cu=u+dir.m_122429_()*2, cv=v+dir.m_122431_()*2,
               cy=c-4;
           l.setIfAir(cu,cy+2,cv,WEB);
           l.setIfAir(cu,cy+1,cv,COCOON);
           l.setIfAir(cu,cy,cv,COCOON);
        }
    }

    /** Большая плоская паутина между двумя столбами с перекладиной. */
    static void bigWeb(Layout l,int u,int v,int ty){
        // Posts at v ± 5 run from ty to ty + 9, with a crossbar at ty + 9.
        int top=ty+9,half=5;
        for(int y=ty;y<=top;y++){
            l.set(u,y,v-half,LOG);
            l.set(u,y,v+half,LOG);
        }
        for(int vv=-half;vv<=half;vv++) l.set(u,top,v+vv,LOG);
        // спицы и кольца, внизу по центру — проход
        for(int vv=-half+1;vv<half;vv++)
         for(int y=ty+1;y<=top-1;y++){
            // Inner cells (v offset -4..4, y ty + 1..ty + 8) get WEB on a spoke (the vertical, the
            // row at ty + 4 or a diagonal) or on square ring 2 or 4 of the Chebyshev distance r
            // from (v, ty + 4). All other cells, and the centre column at ty + 2..ty + 4, get the
            // other state. Example: offset 3 at ty + 6 gives r 3 and no spoke, so no web; offset 2
            // there gives r 2 on a diagonal, so WEB.
            int r=Math.max(Math.abs(vv),Math.abs(y-(ty+4)));
            boolean spoke=vv==0||y==ty+4||Math.abs(vv)==Math.abs(y-(ty+4));
            boolean ring=r==2||r==4;
            boolean center=vv==0&&y>=ty+2&&y<=ty+4;
            l.set(u,y,v+vv,
                !spoke&&!ring||center?Blocks.f_50016_.m_49966_():WEB);
        }
    }

    /** Хижина 7×7 с дверью, окнами, крышей, фонарём, сундуком и паутиной внутри. */
    static void hut(Layout l,int cu,int cv,int ty){
        // Each of the 7x7 cells is cleared 7 up from ty, floored at ty - 1 and founded 6 deeper;
        // perimeter cells rise 4 high, with SPRUCE at the corners.
        int r=3;
        for(int u=cu-r;u<=cu+r;u++) for(int v=cv-r;v<=cv+r;v++){
           l.clearUp(u,ty,v,7);
           l.set(u,ty-1,v,Blocks.f_50741_.m_49966_());
           l.fillDown(u,ty-2,v,Blocks.f_50652_.m_49966_(),6); // фундамент
           boolean wallN=Math.abs(u-cu)==r||Math.abs(v-cv)==r,
                   corner=Math.abs(u-cu)==r&&Math.abs(v-cv)==r;
           for(int k=0;k<4;k++) if(wallN){
              // The door, a 2-high gap in the middle of the v = cv - 3 side, is tested before
              // corner. Windows are single cells at k = 1 in the middle of both u = cu ± 3 sides.
              boolean door=(v==cv-r&&u==cu&&k<2);
              boolean win=!corner&&k==1&&(u==cu+r||u==cu-r)&&v==cv;
              l.set(u,ty+k,v,
                  door?Blocks.f_50016_.m_49966_()
                 :corner?SPRUCE
                 :win?Blocks.f_50016_.m_49966_()
                 :Blocks.f_50741_.m_49966_());
           }
        }
        // The roof steps in by one per layer: borders of 9x9 at ty + 4 (one past the walls), 7x7
        // at ty + 5 and 5x5 at ty + 6, then a full 3x3 cap at ty + 7, because k ≥ r fills it.
        for(int k=0;k<=r;k++){               // крыша
           int s=(r+1)-k;
           for(int u=cu-s;u<=cu+s;u++) for(int v=cv-s;v<=cv+s;v++)
              if(Math.abs(u-cu)==s||Math.abs(v-cv)==s||k>=r)
                 l.set(u,ty+4+k,v,Blocks.f_50745_.m_49966_());
        }
        // The lantern at ty + 6 hangs just under the solid roof cap at ty + 7.
        l.set(cu,ty+6,cv,(Blocks.f_50681_.m_49966_()
              .m_61124_(LanternBlock.f_153459_,true)));
        // Two floor-level blocks at (cu + 2, cv + 2) and (cu - 2, cv + 2); the second is the same
        // state WEB holds.
        l.set(cu+2,ty,cv+2,Blocks.f_50087_.m_49966_());
        l.set(cu-2,ty,cv+2,Blocks.f_50033_.m_49966_());
    }

    private SpiderMountain() {}
}
