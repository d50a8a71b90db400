{
  "intro": "亚麻面料透气吸湿、凉爽挺括，是夏季衬衫的理想之选。",
  "list": [
    {"name": "本白亚麻", "jiage": "398", "shazhi": "21支", "chenfeng": "100%亚麻", "kezhong": "135克", "src": "linen1.jpg"},
    {"name": "浅蓝亚麻", "jiage": "428", "shazhi": "25支", "chenfeng": "100%亚麻", "kezhong": "130克", "src": "linen2.jpg"},
    {"name": "米色棉麻", "jiage": "358", "shazhi": "30支", "chenfeng": "55%亚麻 45%棉", "kezhong": "120克", "src": "linen3.jpg"},
    {"name": "灰色条纹亚麻", "jiage": "458", "shazhi": "25支", "chenfeng": "100%亚麻", "kezhong": "140克", "src": "linen4.jpg"},
    {"name": "藏青亚麻", "jiage": "468", "shazhi": "21支", "chenfeng": "100%亚麻", "kezhong": "145克", "src": "linen5.jpg"}
  ]
}
