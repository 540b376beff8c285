package com.samsung.example.result;

 //화살 도형의 변수들을 모아둔 클래스(내부에서만 사용)
class Bullet {
    /**
     * The centre of the drawn circle, in view pixels.
     */
    float ox; // 원의 x좌표
    float oy; // 원의 y좌표
    float r;  // 원의 반지름
    float dx; // x축 방향
    /**
     * The per-tick movement added to ox and oy.
     */
    float dy; // y축 방향

    Bullet() {
        r = 13;
        ox = 543;
        oy = 43;
    }
}
